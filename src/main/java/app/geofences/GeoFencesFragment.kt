/*
 * Shows geofences on a map hosted in a child router, with a two-tab pager of lists inside a
 * sliding bottom sheet, and applies presenter callbacks by switching between the list, map, "no
 * geofences" text and progress bar. Tab 0 lists single geofences and tab 1 lists groups, and
 * `selectedTab` decides which list callbacks are applied. A chosen fence or group is stored in
 * `primaryItem`, `secondaryItem` or `selectedResource`, and the camera is then fitted to its
 * bounds. Map padding follows the sheet and the area/perimeter strip. `sheetHidden`, which
 * `setNetworkAvailable` sets, decides whether layout and sheet changes update that padding.
 */
package app.geofences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.databinding.GeoFencesBinding
import app.feedback.SnackbarHelper
import model.GeoFence2
import app.notifications.ResultStatus
import app.notifications.flow.NotificationFlowController
import app.tracking.BaseMapController
import app.tracking.CameraChangeListener
import app.tracking.MapCallbacks
import app.ui2.AppModule
import app.ui2.BaseFragment
import app.ui2.NetworkStateView
import app.ui2.EventListener
import app.utils.OnMarginChangeListener
import app.utils.TextFormatter
import common.hide
import common.invisible
import common.setOnSingleClickListener
import common.setVisible
import common.show
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout.State
import ui.GeoFenceGroup
import kotlin.math.max
import kotlin.math.min

class GeoFencesFragment : BaseFragment<GeoFencesView, GeoFencesContract>(), GeoFencesView,
    MapCallbacks, GeoFenceListView {
    /**
     * Assigned in onCreateView; every setup method and listener reads it, so nothing that touches
     * it may run before inflation.
     */
    private lateinit var binding: GeoFencesBinding
    /**
     * Found in the child router by tag in setupMapController; the padding and camera-fit paths
     * call it, so they fail if they run before onCreateView.
     */
    private lateinit var unitMapController: BaseMapController
    /**
     * The global layout listener is never removed and fires on every layout pass; this flag limits
     * onFirstLayout's work to the first pass.
     */
    private var firstLayout = true
    /**
     * onPageSelected logs the view-switch event only while this is true; when it is false, the
     * selection goes unlogged and the flag becomes true. setTab sets it to true only for index 0.
     */
    private var firstTabSelected = false
    /**
     * 0 is the single-geofence tab and 1 is the group tab; it is updated from onPageSelected.
     */
    private var selectedTab = 0
    /**
     * Last details passed to showDetails; selectGeoFence shows them again only for the fence with
     * the same resourceId and id.
     */
    private var selectedGeoFence: GeoFenceDetails? = null
    /**
     * The tab-0 fence selection. It is replayed by the sheet margin listener, and together with
     * secondaryItem it decides whether the area strip height counts as top padding.
     */
    private var primaryItem: GeoFence2? = null
    private var secondaryItem: GeoFence2? = null
    /**
     * The group selection from showItem; it is cleared whenever a fence becomes selected or tab 0
     * is picked.
     */
    private var selectedResource: GeoFenceGroup? = null
    private var pagerAdapter: GeoFencesPagerAdapter? = null
    /**
     * Set to true by camera changes and onAttach, and set to false just before the code fits the
     * camera. While it is true, sheet movement does not refit the selection.
     */
    private var mapUserMoved = false
    private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()
    private var pendingTabRestore = false
    /**
     * Reacts only to notification-processing events whose status is SUCCESS, by showing a success
     * snackbar; all other events and statuses are ignored.
     */
    private val controllerListener: EventListener = object : EventListener {
        override fun onEvent(controllerEvent: AppModule) {
            if (controllerEvent is NotificationFlowController.OnNotificationProcessingStatus) {
                when (controllerEvent.notificationProcessingStatus) {
                    ResultStatus.SUCCESS -> {
                        SnackbarHelper.showSnackbar(
                            binding.root,
                            getStringOrEmpty(R.string.successfully_created),
                            R.color.background_success
                        )
                    }

                    else -> {}
                }
            }
        }
    }
    /**
     * Starts true, so the padding listeners do nothing until setNetworkAvailable(true) runs with a
     * view present.
     */
    private var sheetHidden = true

    override fun createPresenter(): GeoFencesPresenter {
        return services.geoFencesPresenter()
    }

    override val eventListener: EventListener
        get() = controllerListener

    /**
     * The strip is hidden and the map top padding is set to 0 before the fence reference is
     * dropped, so later padding passes also compute a top padding of 0.
     */
    override fun removeGeoFence(geoFence: GeoFence2) {
        hideAreaDetails()
        this.primaryItem = null
    }

    /**
     * setOfflineMode(true) only forwards to presenter.onScreenStarted. Marking the map as
     * user-moved stops sheet movement from refitting until a new selection clears the flag.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.reload()
        setOfflineMode(true)
        mapUserMoved = true
    }

    fun setSelectedTab(selectedTab: Int) {
        this.selectedTab = selectedTab
    }

    override fun setOfflineMode(offlineMode: Boolean) {
        if (offlineMode) {
            presenter.onScreenStarted()
        }
    }

    /**
     * Selecting a group clears both fence slots and opens the sheet. Only selectable groups get a
     * camera fit, which is posted to run 100 ms later instead of immediately.
     */
    override fun showItem(resource: GeoFenceGroup) {
        if (view == null) {
            return
        }
        hideAreaDetails()
        this.primaryItem = null
        this.secondaryItem = null
        this.selectedResource = resource
        binding.slidingUpLayout.setInitialState(State.Opened)
        if (resource.isSelectable) {
            view?.postDelayed(Runnable { this.showResourceDelayed(resource) }, 100)
        }
    }

    /**
     * Fits the camera to the union box of the group's visible fences; fences missing any bound are
     * skipped. For example, X ranges [1,3] and [2,5] with Y ranges [0,1] and [4,6] give minX 1,
     * maxX 5, minY 0, maxY 6. If no fence qualifies, the camera does not move.
     */
    override fun removeItem(resource: GeoFenceGroup) {
        hideEmptyState()
        mapUserMoved = false

        val activeGeofences = resource.geoFences.filter { it.isVisible }
        var minX: Double? = null
        var minY: Double? = null
        var maxX: Double? = null
        var maxY: Double? = null
        for (geofence in activeGeofences) {
            if (geofence.minX != null && geofence.minY != null
                && geofence.maxX != null && geofence.maxY != null
            ) {
                // The first qualifying fence seeds each bound, and later fences widen it; the null
                // check above makes the non-null assertions hold.
                minX = if (minX == null) geofence.minX else min(minX, geofence.minX!!)
                minY = if (minY == null) geofence.minY else min(minY, geofence.minY!!)
                maxX = if (maxX == null) geofence.maxX else max(maxX, geofence.maxX!!)
                maxY = if (maxY == null) geofence.maxY else max(maxY, geofence.maxY!!)
            }
        }
        if (minX != null && minY != null && maxX != null && maxY != null) {
            // The padding dimension is converted to pixels and truncated to Int.
            unitMapController.moveToBounds(
                minX, minY, maxX, maxY,
                resources!!.getDimension(R.dimen.geofences_circle_padding).toInt()
            )
        }
    }

    /**
     * Fits the camera to a single fence, then shows the cached details again only if they belong
     * to this same fence.
     */
    override fun selectGeoFence(geofence: GeoFence2) {
        mapUserMoved = false
        hideEmptyState()
        // A fence with any null bound keeps the current camera, but the details check below still
        // runs.
        if (geofence.minX != null && geofence.minY != null && geofence.maxX != null && geofence.maxY != null) {
            unitMapController.moveToBounds(
                geofence.minX, geofence.minY, geofence.maxX, geofence.maxY,
                resources!!.getDimension(R.dimen.geofences_circle_padding).toInt()
            )
        }
        if ((selectedGeoFence != null)
            && (geofence.resourceId == selectedGeoFence!!.resourceId)
            && (geofence.id == selectedGeoFence!!.geoFenceId)
        ) {
            showDetails(selectedGeoFence!!)
        }
    }

    /**
     * The selection is stored before the view check, so the margin listener can replay it once a
     * view exists. On tab 0 the fence goes into the primary slot, otherwise into the secondary
     * slot; the other selections are cleared.
     */
    override fun showGeoFenceDetails(geoFence: GeoFence2) {
        if (getSelectedTab() == 0) {
            this.primaryItem = geoFence
            this.selectedResource = null
            this.secondaryItem = null
        } else {
            this.secondaryItem = geoFence
            this.primaryItem = null
            this.selectedResource = null
        }
        if (view == null) {
            return
        }
        binding.slidingUpLayout.setInitialState(State.Opened)
        // Only visible fences get the delayed camera fit.
        if (geoFence.isVisible) {
            view?.postDelayed(Runnable { this.showPrimaryItemDelayed(geoFence) }, 100)
        }
    }

    /**
     * Shows the progress bar and hides the pager.
     */
    override fun showEmptyState() {
        setProgressVisible(true)
    }

    override fun hideEmptyState() {
    }

    /**
     * Reloads the map's geofences, then re-selects the current tab in the adapter 100 ms later.
     */
    override fun showError() {
        unitMapController.updateGeofences()
        view?.postDelayed(Runnable { this.refreshTabDelayedAgain() }, 100)
    }

    /**
     * Order matters here: the binding comes first because every setup step reads it, and the map
     * controller is set up before the sliding layout because its padding listeners call
     * unitMapController.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, state: Bundle?): View {
        binding = GeoFencesBinding.inflate(inflater, container, false)
        setupMapController()
        setupViewPager()
        setupSlidingLayout()
        // The create button clears the search and filters the current tab by the map's camera
        // position.
        binding.createGeofenceButton.setOnSingleClickListener { syncTabWithMap() }
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                val tabPosition: Int = binding.tabLayout.getSelectedTabPosition()
                pagerAdapter?.applyQuery(query, tabPosition)
            }
        })
        // This listener fires on every layout pass; onFirstLayout makes only the first one do
        // anything.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener { this.onFirstLayout() }
        // Sets the initial padding: 0 at the top, and the content view's current height at the
        // bottom.
        hideAreaDetails()
        return binding.getRoot()
    }

    /**
     * Clears the access map and hides the create button, while the button keeps its layout space.
     */
    override fun showLoading() {
        resourcesWithAccess = emptyMap()
        if (view == null) {
            return
        }
        binding.createGeofenceButton.invisible()
    }

    override fun showAccess(resources: Map<Long, Boolean>) {
        this.resourcesWithAccess = resources
        if (view == null) {
            return
        }
        // The create button is shown only on the single-geofence tab. An empty access map then
        // falls back to showLoading, which hides the button again.
        if (getSelectedTab() == 0) {
            binding.createGeofenceButton.show()
        }
        if (resources.isEmpty()) {
            showLoading()
        }
    }

    /**
     * Top padding becomes 0, and bottom padding becomes the content view's height; for example,
     * top 600 and bottom 1800 give 1200.
     */
    fun hideAreaDetails() {
        if (view == null) {
            return
        }
        binding.areaContainer.hide()
        val bottom: Int = binding.contentView.bottom
        setMapPadding(0, bottom - binding.contentView.top)
    }

    /**
     * Area and perimeter are formatted in the fence's measure unit, then styled with a main style
     * and a caption style.
     */
    override fun showDetails(geoFence: GeoFenceDetails) {
        if (view == null) {
            return
        }
        this.selectedGeoFence = geoFence
        binding.areaContainer.show()
        binding.areaText.text = TextFormatter.styleText(
            view!!.context,
            TextFormatter.formatArea(geoFence.area, geoFence.measure, activity!!),
            R.style.Subheading2OnPrimary, R.style.Caption2OnPrimary
        )
        binding.perimeterText.text = TextFormatter.styleText(
            view!!.context,
            TextFormatter.formatPerimeter(geoFence.perimeter, geoFence.measure, activity!!),
            R.style.Subheading2OnPrimary, R.style.Caption2OnPrimary
        )
        // This is nonzero only while a fence slot is set, so details shown during a group
        // selection add no top padding.
        val areaHeight: Int = getAreaContainerHeight()
        val bottom: Int = binding.contentView.bottom
        setMapPadding(areaHeight, bottom - binding.contentView.top)
    }

    /**
     * Creates the map controller only when the child router has no root, so a recreated view
     * reuses the existing controller. With setPopsLastView(false), the router keeps that last
     * controller instead of popping it.
     */
    private fun setupMapController() {
        val childRouter = getChildRouter(binding.mapContainer)
            .setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(BaseMapController(false, true))
                    .tag("GeoFencesMapController")
            )
        }
        unitMapController =
            childRouter.getControllerWithTag("GeoFencesMapController") as BaseMapController
        childRouter.rebindIfNeeded()
        unitMapController.setMapLocked(true)
        unitMapController.setMapReadyListener(this)
        // Any camera change marks the map as moved, which stops sheet-driven refits.
        unitMapController.setCameraChangeListener(object : CameraChangeListener {
            override fun onCameraChanged(lat: Double, lon: Double, sw: Float, ne: Float) {
                mapUserMoved = true
            }
        })
    }

    /**
     * Both content-view layout changes and sheet margin changes recompute the map padding. Margin
     * changes also refit the current selection while the map has not been moved.
     */
    private fun setupSlidingLayout() {
        binding.contentView.addOnLayoutChangeListener(OnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            this.onLayoutChanged(
                v,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        })
        binding.slidingUpLayout.setMerginChangeListener(object : OnMarginChangeListener {
            override fun onMarginChanged(marginY: Int, state: State) {
                if ((binding.mapContainer.layoutParams != null) && !sheetHidden) {
                    val topPadding: Int = getAreaContainerHeight()
                    // Bottom padding is the part of the content above the sheet margin: content
                    // bottom 1800 with margin 1000 gives 800.
                    setMapPadding(
                        topPadding,
                        binding.contentView.bottom - marginY
                    )
                    if (!mapUserMoved) {
                        if (primaryItem != null) {
                            showPrimaryItemDelayed(primaryItem!!)
                        }
                        if (selectedResource != null) {
                            showResourceDelayed(selectedResource!!)
                        }
                        if (secondaryItem != null) {
                            showPrimaryItemDelayed(secondaryItem!!)
                        }
                    }
                }
            }
        })
        // The Opened state covers half of the range, Closed is never used, and the sheet starts
        // FullyOpened.
        binding.slidingUpLayout.setOpenedStatePercent(0.5f)
        binding.slidingUpLayout.setScrollableView(binding.slidingContent)
        binding.slidingUpLayout.setUnusedState(State.Closed)
        binding.slidingUpLayout.setInitialState(State.FullyOpened)
    }

    private fun onLayoutChanged(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Layout passes that leave the bounds unchanged are ignored.
        if (oldRight == right && oldLeft == left && oldTop == top && oldBottom == bottom) {
            return
        }
        if ((binding.mapContainer.layoutParams != null) && !sheetHidden) {
            // Bottom padding becomes the new content height.
            setMapPadding(getAreaContainerHeight(), bottom - top)
        }
    }

    /**
     * Returns 0 unless a fence slot is set; a group selection alone contributes nothing. It also
     * returns 0 when resources are unavailable.
     */
    private fun getAreaContainerHeight(): Int {
        var height = 0
        if ((primaryItem != null) || (secondaryItem != null)) {
            val resources = this.resources
            if (resources != null) {
                height = resources.getDimension(R.dimen.geofences_area_container_height)
                    .toInt()
            }
        }
        return height
    }

    private fun setMapPadding(topPadding: Int, bottomPadding: Int) {
        unitMapController.setMapPadding(0, topPadding, 0, bottomPadding)
    }

    /**
     * Returns null when there is no activity, and callers then fall back to an empty hint.
     * byGroups chooses the group or the geofence wording, and the count is put in with format.
     */
    private fun buildHintText(sourceCount: Int, byGroups: Boolean = false): String? {
        val context: Context? = activity
        if (context == null) {
            return null
        }
        var hint = if (byGroups)
            context.getResources().getString(R.string.search_among_number_of_groups)
                .format(sourceCount)
        else context.getResources().getString(R.string.search_among_geo_fences)
            .format(sourceCount)
        // With a count of 0, every "0" character in the formatted hint is removed, so the number
        // does not appear.
        if (sourceCount == 0) {
            hint = hint.replace("0", "")
        }
        return hint
    }

    /** With no row left, the list is put away; the search field stays, so the query can be changed. */
    override fun showPage(pageIndex: Int) {
        // Page 0 hides the list content and the map and shows the empty text; any other index
        // reverses this and also shows the sheet.
        if (pageIndex == 0) {
            binding.slidingContent.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
        } else {
            binding.slidingContent.show()
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
            binding.noGeofencesFoundTextView.hide()
        }
    }

    override fun showEmpty() {
        setProgressVisible(false)
    }

    /**
     * Shows the empty text with a zero-count hint, hiding both the sheet and the map.
     */
    override fun hideItems() {
        if (view == null) {
            return
        }
        setProgressVisible(false)
        binding.searchView.setHint(buildHintText(0) ?: "")
        binding.slidingUpLayout.hide()
        binding.mapContainer.hide()
        binding.noGeofencesFoundTextView.show()
    }

    /**
     * Group lists apply only on tab 1 and are ignored on tab 0. An empty list swaps the sheet and
     * map for the empty text and hides the strip.
     */
    override fun showItems(resources: List<GeoFenceGroup>) {
        if (getSelectedTab() == 0) {
            return
        }
        if (view == null) {
            return
        }
        binding.searchView.setHint(buildHintText(resources.size, true) ?: "")
        if (resources.isNotEmpty()) {
            binding.noGeofencesFoundTextView.hide()
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
        } else {
            binding.slidingUpLayout.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
            hideAreaDetails()
        }
        setProgressVisible(false)
    }

    /**
     * Geofence lists apply only on tab 0 and are ignored on tab 1; otherwise they are handled as
     * in showItems.
     */
    override fun showGeoFences(geoFences: List<GeoFence2>) {
        if (getSelectedTab() == 1) {
            return
        }
        if (view == null) {
            return
        }
        binding.searchView.setHint(buildHintText(geoFences.size, false) ?: "")
        if (geoFences.isNotEmpty()) {
            binding.noGeofencesFoundTextView.hide()
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
        } else {
            binding.slidingUpLayout.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
            hideAreaDetails()
        }
        setProgressVisible(false)
    }

    /**
     * Editing is enabled only on the group tab, and the adapter re-selects the current tab 100 ms
     * later.
     */
    override fun onShown() {
        unitMapController.onSetVisible(true)
        unitMapController.setTopControlsVisible(true)
        presenter.setEditable(getSelectedTab() == 1)
        view?.postDelayed(Runnable { this.refreshTabDelayed() }, 100)
    }

    /**
     * Restoring view state always reloads the presenter data.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        presenter.reload()
    }

    override fun setTab(index: Int) {
        if (view == null) {
            return
        }
        firstTabSelected = index == 0
        // When this changes the page, onPageSelected runs and updates the selected tab and
        // selections.
        binding.viewPager.setCurrentItem(index)
        if (pendingTabRestore) {
            setNetworkAvailable(true)
            pendingTabRestore = false
        }
    }

    private fun refreshTabDelayed() {
        pagerAdapter?.selectTab(getSelectedTab())
    }

    /**
     * The query is cleared before the filter, so the camera-position filter replaces any text
     * filter.
     */
    private fun syncTabWithMap() {
        binding.searchView.clearQuery()
        val tabPosition: Int = binding.tabLayout.getSelectedTabPosition()
        pagerAdapter?.applyFilterResult(tabPosition, unitMapController.cameraPosition)
    }

    /**
     * The adapter is created and initialized with tab 0 only once per fragment instance, and later
     * views reuse it. The pager does not restore its own state.
     */
    private fun setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = GeoFencesPagerAdapter(this)
            pagerAdapter!!.initialize(0)
        }
        binding.viewPager.setAdapter(pagerAdapter)
        binding.viewPager.setEnableRestoreState(false)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // On tab 1 the fence selection is dropped and the strip is hidden. On tab 0 the group
            // selections are dropped, and the strip comes back if details are cached, but the
            // padding is not recomputed.
            override fun onPageSelected(position: Int) {
                setSelectedTab(position)
                if (getSelectedTab() == 1) {
                    primaryItem = null
                    hideAreaDetails()
                } else {
                    selectedResource = null
                    secondaryItem = null
                    if (selectedGeoFence != null) {
                        binding.areaContainer.show()
                    }
                }
                // The presenter is told whether the group tab is active, and the search is reset
                // for the new tab.
                presenter.setVisible(getSelectedTab() == 1)
                binding.searchView.clearQuery()
                // The adapter selects the page 100 ms later; notifyDataSetChanged then refreshes
                // the pager immediately.
                binding.getRoot().postDelayed(
                    Runnable { pagerAdapter?.selectTab(position) },
                    100
                )
                if (binding.viewPager.adapter != null) {
                    binding.viewPager.adapter!!.notifyDataSetChanged()
                }
                if (firstTabSelected) {
                    presenter.trackEvent("switch_geofences_view")
                } else {
                    firstTabSelected = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The tab layout is linked last, after the adapter and the page listener are in place.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * The progress bar and the pager are always shown opposite to each other.
     */
    fun setProgressVisible(visible: Boolean) {
        if (view == null) {
            return
        }
        setVisible(visible, binding.progressBar)
        setVisible(!visible, binding.viewPager)
    }

    fun getSelectedTab(): Int {
        return selectedTab
    }

    /**
     * Runs immediately; callers wrap it in postDelayed when they need a delay.
     */
    private fun showPrimaryItemDelayed(geoFence: GeoFence2) {
        selectGeoFence(geoFence)
    }

    /**
     * Runs immediately and fits the camera to the group's visible fences.
     */
    private fun showResourceDelayed(resource: GeoFenceGroup) {
        removeItem(resource)
    }

    private fun onFirstLayout() {
        if (firstLayout) {
            setNetworkAvailable(true)
            firstLayout = false
        }
    }

    private fun refreshTabDelayedAgain() {
        pagerAdapter?.selectTab(getSelectedTab())
    }

    /**
     * The adapter's visibility is updated even without a view. The map's top controller is told
     * only when the network is available and that controller implements NetworkStateView.
     */
    override fun setNetworkAvailable(networkAvailable: Boolean) {
        pagerAdapter?.setAllVisible(networkAvailable)

        if (view != null) {
            if (networkAvailable) {
                val childRouter = getChildRouter(binding.mapContainer)
                if (childRouter.backstack.isNotEmpty()) {
                    if (childRouter.backstack.last().controller is NetworkStateView) {
                        (childRouter.backstack.last().controller as NetworkStateView)
                            .setNetworkAvailable(networkAvailable)
                    }
                }
            }
            // Padding listeners react only while the network is marked as available.
            sheetHidden = !networkAvailable
        }
    }

    fun getSelectedGeoFence(): GeoFenceDetails? {
        return selectedGeoFence
    }
}
