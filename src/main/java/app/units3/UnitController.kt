/*
 * Shows one tracked unit as a map in a child router above a sliding sheet, whose header is a
 * Compose card and whose body is a view pager of tabs. The presenter delivers unit lists to
 * showUnits and single units to showUnit, which build map markers, select the marker matching
 * unitId and redraw the card and toolbar title. Map, marker, touch and history callbacks share a
 * set of flags (mapFollowUnit, unitFocused, mapAttached, needsCentering, mapPinned) that decide
 * whether the camera follows the selected unit or stays on an event track marker.
 * setNetworkAvailable activates or deactivates the tabs and asks the presenter to reopen the unit,
 * and most user actions that change the unit or return to follow mode end by calling it. Markers
 * are drawn only after onMapReady has set mapAttached.
 */
package app.units3

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.viewpager.widget.ViewPager
import access.AccessFlags
import br.rastreasul.rastreasul.R
import clustering.Cluster
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayoutWithHeader
import app.commands.CommandRequest
import databinding.UnitBinding
import app.eventlist.UnitHistoryFragment
import app.tracking.BaseMapController
import app.tracking.LocationStateListener
import app.tracking.MapCallbacks
import app.tracking.MapTouchListener
import app.tracking.NavigationRouter
import app.tracking.NavigationListener
import app.tracking.UnitClickListener
import entities.UnitMarker
import mapobjects.EventMarker as EventData
import app.feedback.PopupMenus
import model.AddressResolver
import app.model.UnitModel
import app.model.UnitSortKey
import app.ui2.NetworkStateView
import app.ui2.BaseViewStateFragment
import app.result.NaturalOrderComparator
import app.ui.theme.AppTheme
import unitcard.viewmodel.UnitCardUiState
import unitcard.viewmodel.UnitCardViewModel
import app.utils.ViewUtils
import app.unitcard.widget.UnitCard
import java.util.Locale

/**
 * The three constructor values are written into args under the same keys that the Bundle
 * constructor reads back, so the controller can be rebuilt from its own arguments.
 */
class UnitController(
    private var unitId: Long,
    private var unitName: String?,
    private var initialUnit: UnitModel?,
) : BaseViewStateFragment<UnitInfoView, UnitPresenter, UnitInfoStateSaver>(),
    UnitInfoView,
    MapCallbacks,
    UnitClickListener,
    MapTouchListener,
    NavigationListener,
    LocationStateListener,
    NavigationRouter.ItemsHost,
    UnitHistoryFragment.HistoryEventListener {
    /**
     * Latest unit from showUnit; while it is still null, showUnits draws markers with
     * showUnitMarkers instead of updating them with setUnitMarkers.
     */
    private var unit: UnitModel? = null
    /**
     * Marker for unitId picked out by the last showUnits; layout changes, locate clicks and
     * onMapReady use it to recenter the map.
     */
    private var selectedUnitMarker: UnitMarker? = null
    /**
     * Trip marker from onSpeedingSelected; removeEventMarker clears it before each new selection
     * and on every followed unit update.
     */
    private var eventMarker: EventData? = null
    /**
     * Trip marker from onEventSelected; it is removed when showUnits runs in follow mode, when
     * another event is picked and on back.
     */
    private var pendingMarker: EventData? = null
    private var lastEvent: UnitEvent? = null
    /**
     * While true, showUnits redraws the unit markers; it is false while an event track is shown.
     * Each tab controller is cast to UnitSelectionListener, so a tab that does not implement it
     * throws ClassCastException here.
     */
    var mapFollowUnit: Boolean = true
        set(v) {
            field = v
            if (v) {
                unitAdapter?.tabControllers?.forEach { (_, controller) -> (controller as UnitSelectionListener).onSelectionCleared() }
            }
        }
    /**
     * Set when the map is dragged on tab 1; while set there, layout changes do not refocus the
     * track. Event selection and a switch to tab 0 clear it.
     */
    private var mapFollowPending: Boolean = false
    private lateinit var unitMapController: BaseMapController
    /**
     * Created once and kept, so the same tab controllers survive view recreation.
     */
    private var unitAdapter: UnitTabsAdapter? = null
    private lateinit var binding: UnitBinding
    private var unitViewModel: UnitCardViewModel? = null
    /**
     * Passed to selectUnitMarker by the next showUnits, then reset, so the camera centers once per
     * unit change or locate click.
     */
    private var needsCentering: Boolean = true
    /**
     * Set by onVisibilityChanged and consumed by setCounts, which then reactivates the tabs.
     */
    private var pendingRefresh: Boolean = false
    /**
     * Allows a single fit of all markers for the first list that has several units but no selected
     * marker.
     */
    private var firstMultiUnit: Boolean = true
    private var hasCommands: Boolean = false
    private var hasReportTemplates: Boolean = false
    var currentTab: Int = 0
    /**
     * True after the user drags the map; it stops showUnits and a switch to tab 0 from moving the
     * camera back to the unit.
     */
    private var unitFocused: Boolean = false
    /**
     * Set in onMapReady; showUnits does no marker work before it.
     */
    private var mapAttached: Boolean = false
    /**
     * Set from onLocationEnabled; openTrips turns location tracking off only when it is set.
     */
    private var mapPinned: Boolean = false
    /**
     * Set when the command screen is pushed, so onAttach reactivates the tabs exactly once on
     * return.
     */
    private var tabsPausedForCommand: Boolean = false

    public constructor(bundle: Bundle) : this(bundle.getLong("UnitId"), bundle.getString("UnitName"), bundle.getParcelable("unit"))

    init {
        this.args.putLong("UnitId", this.unitId)
        this.args.putString("UnitName", this.unitName)
        this.args.putParcelable("unit", this.initialUnit)
    }

    override fun onLocationEnabled(pinned: Boolean) {
        this.mapPinned = pinned
        this.unitMapController.setAddressVisible(pinned)
    }

    /**
     * The binding is assigned first, because setupPager, the map router and updateUnitView all
     * depend on it, and updateUnitView draws nothing without it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        this.binding = UnitBinding.inflate(inflater, container, false)
        this.unitViewModel = this.services.unitCardViewModel()
        if (this.unitAdapter == null) {
            this.unitAdapter = UnitTabsAdapter(this).apply {
                setMaxPagesToStateSave(2)
            }
        }
        this.binding.toolbar.inflateMenu(R.menu.unit_tabbar_info_menu)
        this.setupPager()
        this.binding.toolbar.setTitle(this.unitName)
        this.binding.toolbar.setNavigationOnClickListener { this.onNavigateBackClick(it) }
        this.binding.toolbar.setOnMenuItemClickListener { onOverflowMenuClick(it) }
        // With setPopsLastView(false), the child router keeps its root map controller when its
        // backstack is popped.
        val mapChildRouter = getChildRouter(this.binding.mapRouterContainer).setPopsLastView(false)
        // The map controller is created only once and later found by tag, so a map that already
        // exists is reused when the view is recreated.
        if (!mapChildRouter.hasRootController()) {
            val mapConfig = RouterTransaction.with(BaseMapController(false)).tag("UnitMapController")
            mapChildRouter.setRoot(mapConfig)
        }
        this.unitMapController = mapChildRouter.getControllerWithTag("UnitMapController") as BaseMapController
        mapChildRouter.rebindIfNeeded()
        this.unitMapController.setMapReadyListener(this)
        this.unitMapController.setUnitClickListener(this)
        this.unitMapController.setMapTouchListener(this)
        this.unitMapController.setNavigationListener(this)
        this.unitMapController.setLocationStateListener(this)
        this.binding.slidingLayout.setHeaderView(this.binding.composeView)
        // The listener passes the new left, top, right and bottom, then the old four, which
        // onLayoutChanged compares.
        this.binding.mapContainer.addOnLayoutChangeListener { view, i, i2, i3, i4, i5, i6, i7, i8 -> onLayoutChanged(view, i, i2, i3, i4, i5, i6, i7, i8) }
        this.binding.composeView.setOnClickListener { view -> onLocateClick(view) }
        this.binding.startIcon.setOnClickListener { view -> onSheetDownClick(view) }
        this.binding.endIcon.setOnClickListener { view -> onSheetUpClick(view) }
        // The unit passed in at construction fills the card before the presenter sends fresh data.
        this.initialUnit?.let { updateUnitView(this.binding.composeView, it) }
        return this.binding.root
    }

    /**
     * Each item id is checked on its own and the click is always reported as handled.
     */
    private fun onToolbarMenuClick(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.itemBuildTrack) {
            val unitModel2 = this.unit
            if (unitModel2 != null) {
                this.presenter.showUnitMenu(unitModel2)
            }
        }
        if (menuItem.itemId == R.id.itemEditUnit) {
            val unitModel3 = this.unit
            if (unitModel3 != null) {
                this.presenter.showUnit(unitModel3)
            }
        }
        // Pushes the command screen for this unit and deactivates the tabs; onAttach turns them
        // back on when this controller is shown again.
        if (menuItem.itemId == R.id.itemSendCommand) {
            val activity = this.activity
            val mainActivity = if (activity is MainActivity) activity else null
            if (mainActivity != null) {
                mainActivity.pushController(CommandRequest(longArrayOf(this.unitId)))
            }
            this.setNetworkAvailable(false)
            this.tabsPausedForCommand = true
        }
        if (menuItem.itemId == R.id.copyCoordinates) {
            // Locale.US forces a dot as the decimal separator, so 12.3456789 and -45.1 become
            // "12.3456789, -45.1000000".
            val locale = Locale.US
            val latitude = this.unit?.position?.latitude
            val longitude = this.unit?.position?.longitude
            this.presenter.setSearchText(String.format(locale, "%.7f, %.7f", latitude, longitude))
        }
        if (menuItem.itemId == R.id.itemShareLocation) {
            this.presenter.selectUnits(longArrayOf(this.unitId))
        }
        if (menuItem.itemId == R.id.itemNavigationApps) {
            this.presenter.showLocation(this.unit?.position?.latitude, this.unit?.position?.longitude)
        }
        if (menuItem.itemId == R.id.itemMakeReport) {
            val unitPresenter = this.presenter
            unitPresenter.deleteUnits(listOf(this.unitId, null))
        }
        return true
    }

    /**
     * Installed as the toolbar's menu listener: any item closes the screen, while the unit actions
     * arrive through the popup built in showProgress.
     */
    private fun onOverflowMenuClick(menuItem: MenuItem): Boolean {
        this.presenter.closeScreen()
        return true
    }

    /**
     * Without a binding there is no card to draw into, so nothing is drawn.
     */
    private fun updateUnitView(composeView: ComposeView, unitModel: UnitModel) {
        if (!this::binding.isInitialized) return
        // Without a view model the card content is left as it was, but the name and title below
        // still update.
        val unitCardViewModel = this.unitViewModel
        if (unitCardViewModel != null) {
            unitCardViewModel.loadUnitCardConfiguration()
            unitCardViewModel.loadAddresses(unitModel.id, unitModel.position, AddressResolver.resolve(unitModel, composeView.context))
            unitCardViewModel.loadGeoFences(unitModel.id, unitModel.position)
            composeView.setContent {
                AppTheme {
                    UnitCard(unitCardViewModel, UnitCardUiState(unitModel))
                }
            }
        }
        // The name is also written into args so a recreated controller shows the latest title.
        this.unitName = unitModel.name
        this.args.putString("UnitName", this.unitName)
        this.binding.toolbar.setTitle(this.unitName)
    }

    override fun showProgress(show: Boolean) {
        // Nothing happens until a unit is known; each call rebuilds the popup menu from the
        // current unit flags.
        if (this.unit != null) {
            this.presenter.hideProgress()
            // And-ing the user level with this mask equals the mask only when both bits are set; a
            // level with only the VIEW bit fails, and a missing level counts as 0, which also
            // fails.
            val checkPermission = AccessFlags.VIEW.value or AccessFlags.EXEC_REPORTS.value
            val toolbar = this.binding.toolbar
            // The report item is enabled only when templates exist and no progress is showing.
            val z2 = this.hasReportTemplates && !show
            val unitModel = this.unit
            // The menu offers reports only when the user has both view and report rights on the unit
            PopupMenus.showUnitInfoMenu(toolbar, this.hasCommands, z2, (unitModel?.position) != null, ((this.unit?.userAccessLevel ?: 0L) and checkPermission) == checkPermission) { onToolbarMenuClick(it) }
        }
    }

    override fun createViewState(): UnitInfoStateSaver = UnitInfoStateSaver()

    override fun onAttach(view: View) {
        super.onAttach(view)
        this.presenter.onScreenStarted()
        if (this.tabsPausedForCommand) {
            this.tabsPausedForCommand = false
            this.setNetworkAvailable(true)
        }
        // The map is forced visible while it is not ready yet, so that it loads its settings.
        view.post { if (!this.unitMapController.isMapLoaded) this.unitMapController.onSetVisible(true) }
    }

    override fun createPresenter(): UnitPresenter = this.services.unitPresenter()

    /**
     * First forwards the state to the top controller of the map router if that controller is a
     * NetworkStateView, then switches the tabs.
     */
    override fun setNetworkAvailable(available: Boolean) {
        if (this.view != null) {
            val unitInfoRouter = getChildRouter(this.binding.mapRouterContainer)
            if (unitInfoRouter.backstack.isNotEmpty()) {
                if (unitInfoRouter.backstack.last().controller is NetworkStateView) {
                    val controller = unitInfoRouter.backstack.last().controller
                    (controller as NetworkStateView).setNetworkAvailable(available)
                }
            }
        }
        if (this.activity != null) {
            if (available) {
                this.unitAdapter?.activateTab(this.currentTab)
                // The id is read from args, which updateUnit writes before it calls this method,
                // so the newly picked unit is the one opened.
                this.presenter.openUnitInfo(this.args.getLong("UnitId"))
            } else {
                this.unitAdapter?.deactivateAllTabs()
                this.presenter.notifyTabsChanged()
            }
        }
    }

    override fun showUnit(unit: UnitModel) {
        // Updates that arrive while there is no view are dropped.
        this.view ?: return
        this.unit = unit
        this.updateUnitView(this.binding.composeView, unit)
    }

    override fun showUnits(list: List<UnitModel>?) {
        // A null list is ignored, while every non-null list is reported to the presenter before
        // any marker work.
        val units = list ?: return
        this.presenter.onUnitsUpdated(this.unitId)
        // In follow mode any event tracks are cleared first. Example: three units, one matching
        // unitId, map attached: three markers are created, the match is marked selected, then
        // drawn or updated, then centered once because needsCentering starts true.
        if (this.mapFollowUnit) {
            val marker = this.pendingMarker
            if (marker != null) {
                this.unitMapController.removeTrack(marker)
                this.pendingMarker = null
            }
            this.removeEventMarker()
            val currentUnit = units.firstOrNull { it.id == this.unitId }
            if (currentUnit != null) {
                this.hasCommands = currentUnit.hasCommands
                this.hasReportTemplates = currentUnit.hasReportTemplates
            }
            if (this.mapAttached) {
                try {
                    // createUnitMarker can return null, and mapNotNull drops those units.
                    val unitMarkers = units.mapNotNull { this.unitMapController.createUnitMarker(it, it.id == this.unitId) }
                    unitMarkers.firstOrNull { it.unitId == this.unitId }?.isSelected = true
                    // The first load draws the markers, later loads update them
                    if (this.unit == null) {
                        this.unitMapController.showUnitMarkers(unitMarkers)
                    } else {
                        this.unitMapController.setUnitMarkers(unitMarkers)
                    }
                    val selectedMarker = unitMarkers.firstOrNull { it.unitId == this.unitId }
                    this.selectedUnitMarker = selectedMarker
                    if (selectedMarker != null) {
                        // After a map drag the selection stays but the camera does not move.
                        if (!this.unitFocused) {
                            this.unitMapController.selectUnitMarker(selectedMarker, this.needsCentering)
                            if (this.needsCentering) {
                                this.needsCentering = false
                            }
                        }
                    } else if (units.size > 1 && this.firstMultiUnit && this.mapAttached) {
                        this.firstMultiUnit = false
                        this.unitMapController.showUnitMarkers(unitMarkers)
                    } else if (units.size == 1) {
                        this.unitMapController.showUnitMarkers(unitMarkers)
                    }
                } catch (e: Exception) {
                    // Any failure while building or drawing markers goes to the presenter as an
                    // error message.
                    this.presenter.showError(e.message)
                }
            }
        }
    }

    override fun onUnitClick(id: Long?, name: String) {
        this.view ?: return
        // The bottom padding equals the height of mapContainer, the same value onLayoutChanged
        // keeps in step. A null id changes only the padding.
        this.unitMapController.setMapPadding(0, 0, 0, this.binding.mapContainer.height)
        if (id != null) {
            this.updateUnit(id, name)
        }
    }

    override fun showLocation(lat: Double, lon: Double) {
        ViewUtils.openLocation(this.activity as? MainActivity, lat, lon, 0)
    }

    public fun expandSheetIfClosed() {
        this.view ?: return
        // Acts only on the first tab with the sheet closed; posting runs the expansion after the
        // current layout pass.
        if (this.binding.viewPager.currentItem == 0 && this.binding.slidingLayout.getState() == SlidingUpLayoutWithHeader.SlidingState.Closed) {
            this.binding.root.post { this.expandSheet() }
        }
    }

    /**
     * Turns follow mode off so that showUnits stops redrawing markers, then replaces any previous
     * track with a trip marker for this event.
     */
    override fun onEventSelected(event: UnitEvent) {
        this.mapFollowPending = false
        val sheetClosedDelay = this.collapseFullSheet()
        this.lastEvent = event
        this.mapFollowUnit = false
        val marker = this.pendingMarker
        if (marker != null) {
            this.unitMapController.removeTrack(marker)
            this.pendingMarker = null
        }
        this.removeEventMarker()
        // Only event types above -2 get a trip marker; any other type just clears the map of
        // tracks.
        if (event.type > -2) {
            val createTripMarker = this.unitMapController.createTripMarker(event)
            this.pendingMarker = createTripMarker
            if (createTripMarker != null) {
                this.unitMapController.showTrack(createTripMarker)
                // Wait for the sheet to collapse before centering
                Handler().postDelayed({ this.showMarkerLater(createTripMarker) }, if (sheetClosedDelay) 500L else 1L)
            }
        }
    }

    override fun reload() {
        this.presenter.showEmptyState()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        this.presenter.showEmptyState()
        // The next setCounts call reactivates the tabs because of this flag.
        this.pendingRefresh = true
    }

    /**
     * When next is given, it is shown first through onEventSelected as pendingMarker, and this
     * event then goes into eventMarker, so two tracks can be on the map at once. By then the sheet
     * is already collapsed, so the focus on next waits only 1 ms.
     */
    override fun onSpeedingSelected(event: UnitEvent, next: UnitEvent?) {
        this.mapFollowPending = false
        val sheetClosed = this.collapseFullSheet()
        this.removeEventMarker()
        if (next != null) {
            this.onEventSelected(next)
        }
        if (event.type > -2) {
            val createTripMarker = this.unitMapController.createTripMarker(event)
            this.eventMarker = createTripMarker
            if (createTripMarker != null) {
                this.unitMapController.showTrack(createTripMarker)
                Handler().postDelayed({ this.showMarkerDelayed(createTripMarker) }, if (sheetClosed) 500L else 1L)
            }
        }
    }

    override fun onMapDragStarted() {
        // Stops automatic recentering on the unit and shows the address.
        this.unitFocused = true
        this.unitMapController.setAddressVisible(true)
        if (this.currentTab == 1 && !this.mapFollowPending) {
            this.mapFollowPending = true
        }
    }

    /**
     * Padding and controls are applied on every call, but the stored marker is selected with
     * centering only before mapAttached is first set. The unit history is requested each time.
     */
    override fun onMapReady() {
        this.view ?: return
        this.unitMapController.setMapPadding(0, 0, 0, this.binding.mapContainer.height)
        this.unitMapController.setLocationButtonVisible(true)
        this.unitMapController.setTopControlsVisible(true)
        if (!this.mapAttached) {
            this.selectedUnitMarker?.let { this.unitMapController.selectUnitMarker(it, true) }
        }
        this.unitMapController.setAddressVisible(false)
        this.mapAttached = true
        this.presenter.openUnitHistory(this.unitId)
    }

    override fun onMapObjectSelected(any: Any?) {
        val sheetHeight: Int
        val view = this.view ?: return
        val resources = this.resources ?: return
        // A cluster becomes a list of its units pushed on the outer router, sorted by name through
        // compareUnits. A single marker switches the screen to that unit.
        if (any is Cluster<*>) {
            val clusterSortKeys = ArrayList<UnitSortKey>()
            for (item in any.items) {
                val unitMarker = item as UnitMarker
                clusterSortKeys.add(UnitSortKey(unitMarker.unitId, unitMarker.name, unitMarker.iconUrl))
            }
            // Size the map padding so the list of clustered units fits below the visible map
            val dimension = resources.getDimension(R.dimen.default_list_item_height)
            var mapHeight = view.height - resources.getDimension(R.dimen.min_visible_map_height).toInt()
            val visibleItems = mapHeight.toFloat() / dimension
            if (visibleItems > any.items.size) {
                mapHeight -= ((visibleItems - any.items.size.toFloat()) * dimension).toInt()
            }
            if (this.binding.mapContainer.height > mapHeight) {
                sheetHeight = this.binding.mapContainer.height
            } else {
                sheetHeight = mapHeight
            }
            this.unitMapController.setMapPadding(0, 0, 0, sheetHeight)
            // The first clustered item is selected without centering. Every cluster item is cast
            // to UnitMarker.
            this.unitMapController.selectUnitMarker(any.items[0] as UnitMarker, false)
            val sortedKeys = clusterSortKeys.sortedWith(Comparator { obj, obj2 -> this.compareUnits(obj, obj2) })
            this.router.pushController(RouterTransaction.with(NavigationRouter(sortedKeys.toTypedArray(), this)).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
        } else if (any is UnitMarker) {
            this.updateUnit(any.unitId, any.name)
        }
    }

    override fun openTrips() {
        // Location tracking is turned off only if it was pinned, then the camera returns to the
        // selected unit.
        if (this.mapPinned) {
            this.unitMapController.disableLocationTracking()
        }
        this.unitFocused = false
        this.mapPinned = false
        this.focusSelectedUnit()
        this.unitMapController.setAddressVisible(false)
        this.presenter.showSubtitle("button")
    }

    private fun onNavigateBackClick(toolbar: View) {
        val activity = this.activity
        if (activity != null) {
            activity.onBackPressed()
        }
    }

    override fun handleBack(): Boolean {
        // The current tab and the sheet state ordinal are handed to the presenter before leaving;
        // setCounts later receives such a pair.
        this.view?.let { this.presenter.updateBadge(this.currentTab, this.binding.slidingLayout.getState().ordinal) }
        val marker = this.pendingMarker
        if (marker != null) {
            this.unitMapController.removeTrack(marker)
            this.pendingMarker = null
        }
        return super.handleBack()
    }

    private fun setupPager() {
        this.binding.viewPager.adapter = this.unitAdapter
        this.binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, f: Float, i2: Int) {
            }

            override fun onPageScrollStateChanged(i: Int) {
            }

            // Leaving tab 1 for tab 0 cancels the selection on the tab 1 controller and ends any
            // pending drag state there.
            override fun onPageSelected(i: Int) {
                this@UnitController.currentTab = i
                if (this@UnitController.currentTab == 0) {
                    (this@UnitController.unitAdapter?.tabControllers?.get(1) as? UnitSelectionListener)?.onCancelled()
                    this@UnitController.mapFollowPending = false
                }
                this@UnitController.presenter.updateBadge(i, 1)
                this@UnitController.unitAdapter?.activateTab(i)
                // Recenters on the unit only if the user has not dragged the map.
                if (i == 0 && !this@UnitController.unitFocused) {
                    this@UnitController.focusSelectedUnit()
                }
                this@UnitController.binding.viewPager.adapter?.notifyDataSetChanged()
                // Returning to tab 0 from an event view restores follow mode and reloads the unit.
                if (i == 0 && !this@UnitController.mapFollowUnit) {
                    this@UnitController.mapFollowUnit = true
                    this@UnitController.setNetworkAvailable(true)
                }
            }
        })
        this.binding.tabLayout.setupWithViewPager(this.binding.viewPager)
    }

    /**
     * tabCount selects the pager page and badgeCount is the sheet state ordinal. The sheet state
     * is posted so it applies after the page change.
     */
    override fun setCounts(tabCount: Int, badgeCount: Int) {
        this.view ?: return
        this.binding.viewPager.setCurrentItem(tabCount)
        this.view?.post { this.applySheetState(badgeCount) }
        if (this.pendingRefresh) {
            this.setNetworkAvailable(true)
            this.pendingRefresh = false
        }
    }

    private fun applySheetState(badgeCount: Int) {
        // values()[badgeCount] throws if the ordinal is outside the enum's range.
        this.binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.SlidingState.values()[badgeCount])
        this.updateIconTint(this.binding.slidingLayout.getState())
    }

    private fun compareUnits(unitSortKey: UnitSortKey, unitSortKey2: UnitSortKey): Int = NaturalOrderComparator().compare(unitSortKey.name, unitSortKey2.name)

    /**
     * args is updated before setNetworkAvailable, which reads the id back from args to open the
     * unit. needsCentering makes the next showUnits center on the new unit.
     */
    private fun updateUnit(id: Long, name: String) {
        this.args.putLong("UnitId", id)
        this.args.putString("UnitName", name)
        this.needsCentering = true
        this.unitId = id
        this.unitName = name
        this.binding.toolbar.setTitle(name as CharSequence)
        this.unitAdapter?.tabControllers?.forEach { (_, controller) -> (controller as UnitSelectionListener).onUnitPicked(id, name) }
        this.setNetworkAvailable(true)
    }

    private fun showMarkerDelayed(mapMarker: EventData) {
        this.unitMapController.focusOnTrack(mapMarker)
    }

    private fun showMarkerLater(mapMarker: EventData) {
        this.unitMapController.focusOnTrack(mapMarker)
    }

    /**
     * Does nothing if no speeding track is shown.
     */
    private fun removeEventMarker() {
        this.eventMarker?.let {
            this.unitMapController.removeTrack(it)
            this.eventMarker = null
        }
    }

    private fun onLayoutChanged(view: View, i: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int, i8: Int) {
        // Runs only when the bounds actually changed. The padding is the new height: a top of 0
        // and a bottom of 600 give a bottom padding of 600.
        if (i5 != i || i7 != i3 || i6 != i2 || i8 != i4) {
            this.unitMapController.setMapPadding(0, 0, 0, i4 - i2)
            this.updateIconTint(this.binding.slidingLayout.getState())
            if (this.mapFollowUnit) {
                this.selectedUnitMarker?.let { this.unitMapController.selectUnitMarker(it, false) }
            } else if (this.currentTab != 1 || !this.mapFollowPending) {
                this.restoreMarker()
            }
        }
    }

    private fun restoreMarker() {
        (this.eventMarker ?: this.pendingMarker)?.let { this.unitMapController.focusOnTrack(it) }
    }

    private fun focusSelectedUnit() {
        // Does nothing before the map is ready.
        if (this.mapAttached) {
            this.selectedUnitMarker?.let { this.unitMapController.selectUnitMarker(it, false) }
        }
    }

    /**
     * Returns true only when it moved a fully opened sheet to Opened; event handlers use that to
     * wait 500 ms before focusing.
     */
    private fun collapseFullSheet(): Boolean {
        this.view ?: return false
        if (this.binding.slidingLayout.getState() != SlidingUpLayoutWithHeader.SlidingState.FullyOpened) {
            return false
        }
        this.binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.SlidingState.Opened)
        return true
    }

    private fun onSheetUpClick(view: View) {
        // Steps one state up by ordinal and stops at ordinal 2; onSheetDownClick steps down and
        // stops at 0.
        val nextIndex = this.binding.slidingLayout.getState().ordinal + 1
        if (nextIndex <= 2) {
            this.binding.slidingLayout.setState(SlidingUpLayoutWithHeader.SlidingState.values()[nextIndex])
        }
    }

    private fun onSheetDownClick(view: View) {
        val prevIndex = this.binding.slidingLayout.getState().ordinal - 1
        if (prevIndex >= 0) {
            this.binding.slidingLayout.setState(SlidingUpLayoutWithHeader.SlidingState.values()[prevIndex])
        }
    }

    /**
     * Recenters on the unit. If follow mode was off, it turns it back on and reloads; if the map
     * had been dragged, it also hides the address and clears the drag focus.
     */
    private fun onLocateClick(view: View) {
        this.collapseFullSheet()
        this.needsCentering = true
        if (this.mapFollowUnit) {
            this.selectedUnitMarker?.let { this.unitMapController.selectUnitMarker(it, false) }
        } else {
            this.mapFollowUnit = true
            this.setNetworkAvailable(true)
        }
        if (this.unitFocused) {
            this.unitFocused = false
            this.unitMapController.setAddressVisible(false)
            this.focusSelectedUnit()
            this.presenter.showSubtitle("card")
        }
    }

    private fun expandSheet() {
        this.binding.slidingLayout.setInitialState(SlidingUpLayoutWithHeader.SlidingState.Opened)
        this.updateIconTint(this.binding.slidingLayout.getState())
    }

    private fun tintStartIcon(color: Int) {
        this.binding.startIcon.setColorFilter(color)
    }

    private fun tintEndIcon(color: Int) {
        this.binding.endIcon.setColorFilter(color)
    }

    /**
     * A disabled tint marks the button that cannot move the sheet further: the down icon when
     * Closed and the up icon when FullyOpened. Other states, including null, leave the tints as
     * they are.
     */
    private fun updateIconTint(state: SlidingUpLayoutWithHeader.SlidingState?) {
        val context = this.binding.root.context
        when (state) {
            SlidingUpLayoutWithHeader.SlidingState.Closed -> {
                this.tintStartIcon(ViewUtils.getColorCompat(context, R.color.icon_disabled))
                this.tintEndIcon(ViewUtils.getColorCompat(context, R.color.icon_default))
            }
            SlidingUpLayoutWithHeader.SlidingState.Opened -> {
                this.tintStartIcon(ViewUtils.getColorCompat(context, R.color.icon_default))
                this.tintEndIcon(ViewUtils.getColorCompat(context, R.color.icon_default))
            }
            SlidingUpLayoutWithHeader.SlidingState.FullyOpened -> {
                this.tintStartIcon(ViewUtils.getColorCompat(context, R.color.icon_default))
                this.tintEndIcon(ViewUtils.getColorCompat(context, R.color.icon_disabled))
            }
            else -> { }
        }
    }

    companion object
}
