/*
 * Hosts a map controller in a child router beside a searchable, filterable unit list, and forwards
 * map, list and network events to the presenter. onCreateView reuses or creates the map controller
 * tagged "MAP", registers this fragment as all six of its listeners, and wires the search box to
 * the adapter filter. The presenter delivers units through setUnits or addUnits, which replace the
 * shared units and marker lists; the markers are fitted into view once, when the map is loaded and
 * no saved camera position exists. Tapping a cluster pushes a NavigationRouter page over the map,
 * with bottom map padding sized to the list. Regaining network, location or a reload request
 * resets the first-load state and asks the presenter to refresh.
 */
package app.units4

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentUnitsMapBinding
import common.OnEventClickListener
import mapobjects.CameraPosition2 as CameraPosition
import entities.UnitMarker
import app.model.UnitModel
import app.model.UnitSortKey
import app.result.NaturalOrderComparator
import app.tracking.BaseMapController
import app.tracking.LocationStateListener
import app.tracking.MapCallbacks
import mapcontract.MapClickListener
import app.tracking.MapTouchListener
import app.tracking.NavigationListener
import app.tracking.NavigationRouter
import app.tracking.UnitClickListener
import app.ui2.NetworkStateView
import app.ui2.BaseViewStateFragment
import app.visibility.UnitListItem
import br.rastreasul.rastreasul.R
import clustering.Cluster
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import network.isConnected

class UnitsMapFragment : BaseViewStateFragment<UnitsMapView, ActionType, UnitsViewState>(), UnitsMapView, UnitClickListener, MapClickListener, MapCallbacks,
    NavigationRouter.ItemsHost, MapTouchListener, LocationStateListener, NavigationListener {

    /**
     * Assigned in onCreateView, so a listener callback that arrives before that would throw.
     */
    lateinit var mapController: BaseMapController
    private lateinit var childRouter: Router
    /**
     * Markers from the latest setUnits or addUnits, kept so openTrips can fit the camera to them
     * again.
     */
    private  var unitItems: List<UnitMarker>? = null
    private lateinit var binding: FragmentUnitsMapBinding
    private lateinit var unitsAdapter: TimelineController
    private var followUnits: Boolean = false

    /**
     * Latest unit models, used to look up the full model by id whenever a unit is selected.
     */
    private val units: MutableList<UnitModel> = mutableListOf()
    /**
     * Null means no user-chosen camera, which lets the first-load auto-fit happen; a non-null
     * value blocks it.
     */
    private var cameraPosition: CameraPosition? = null
    /**
     * Stays true until markers have been fitted once on a loaded map, and is set back to true when
     * the network returns.
     */
    private var firstLoad = true

    /**
     * Network state goes to the topmost child controller only if it implements NetworkStateView;
     * availability also triggers a refresh, and the query is cleared only while a view, and so a
     * bound layout, exists.
     */
    override fun setNetworkAvailable(available: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            val controller = childRouter.backstack.last().controller
            if (controller is NetworkStateView) {
                controller.setNetworkAvailable(available)
            }
        }

        if (activity != null && available) {
            firstLoad = true
            if (view != null) binding.searchView.clearQuery()
            presenter.refreshMap()
        }
    }

    override fun createPresenter(): ActionType {
        return services.actionType()
    }

    override fun createViewState(): UnitsViewState {
        return UnitsViewState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentUnitsMapBinding.inflate(inflater, container, false)

        // With setPopsLastView(false), back navigation never pops the root map controller.
        childRouter = getChildRouter(binding.mapContainer)
            .setPopsLastView(false)

        // After recreation the child router still has its root, so the existing map controller is
        // found by the same "MAP" tag instead of creating a second one.
        if (!childRouter.hasRootController()) {
            mapController = BaseMapController(false)
            childRouter.setRoot(RouterTransaction.with(mapController).tag("MAP"))
        } else {
            mapController = (childRouter.getControllerWithTag("MAP") as BaseMapController)
        }

        childRouter.rebindIfNeeded()

        mapController.setUnitClickListener(this)
        mapController.setMapClickListener(this)
        mapController.setMapReadyListener(this)
        mapController.setMapTouchListener(this)
        mapController.setNavigationListener(this)
        mapController.setLocationStateListener(this)


        // The listener reads unitsAdapter only when the query changes, after the assignment below
        // has run.
        binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryChanged(query: String) {
                unitsAdapter.filter.filter(query)
            }
        })

        unitsAdapter = TimelineController(object : OnEventClickListener<UnitListItem> {
            override fun onItemClick(event: UnitListItem, view: View, position: Int) {
                // The model lookup yields null when no loaded unit has this id.
                presenter.selectUnit(event.id, event.name, units.find { it.id == event.id})
            }
        })

        val recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        recyclerView.adapter = unitsAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any scroll state change, including returning to idle, schedules hiding the
                // keyboard.
                scheduleHideKeyboard()
            }
        })

        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The offline message is shown on attach only when there is no connected network.
        setOfflineMode(!isConnected(view.context))
        // The map is forced visible while it is not ready yet, so that it loads its settings.
        view.post { if (!mapController.isMapLoaded) mapController.onSetVisible(true) }
    }

    override fun onDestroyView(view: View) {
        // Detaches the adapter, which outlives this view, from the RecyclerView that is being
        // destroyed.
        binding.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    override fun onMapObjectSelected(item: Any?) {
        if (view == null) return
        // While the search field has focus, a tap on a map object only resets the layout and
        // clears the query.
        if (binding.searchView.hasFocus()) {
            refreshMapLayout()
            return
        }

        if (item is Cluster<*>) {
            @Suppress("UNCHECKED_CAST")
            val items = item.items as List<UnitMarker>
            val models = items.map { UnitSortKey(it.unitId, it.name, it.unit)  }
            val sorted = models.sortedWith { src1, src2 ->
                NaturalOrderComparator().compare(src1.name, src2.name)
            }

            // Height of one list row in pixels.
            var padding =  resources!!.getDimension(R.dimen.default_list_item_height)

            // Space left for the list after reserving the minimum visible map height.
            val height = view!!.height - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            var bottom = height

            // Example: height 1000 and rows of 100 give count 10; for 3 units bottom becomes 1000
            // - 7 * 100 = 300, while for 12 units bottom stays 1000.
            val count = height / padding

            // Shrink the bottom padding when the list needs less space than available
            if (count > items.size) {
                bottom -= ((count - items.size) * padding).toInt()
            }

            mapController.setMapPadding(0,0,0, bottom)
            // Centres on the first marker in the cluster's own order, not the first sorted entry.
            mapController.selectUnitMarker(items[0], false)

            // The list page goes on the fragment's router, above the map, with this fragment as
            // its items host.
            router.pushController(
                RouterTransaction.with(
                NavigationRouter(
                    sorted.toTypedArray(),
                    this
            )).pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
            return
        }

        if (item is UnitMarker) {
            presenter.selectUnit(item.unitId, item.name, units.find { it.id == item.unitId})
        }
    }

    override fun onRefresh() {
        mapController.updateGeofences()
    }

    /**
     * Clears the bottom padding a cluster list may have left.
     */
    override fun onUnitClick(unitId: Long?,  unitName: String) {
        mapController.setMapPadding(0, 0, 0, 0)
        unitId?.let { unitId ->
            presenter.selectUnit(unitId,  unitName, units.find { it.id == unitId})
        }
    }

    /**
     * Forgets the saved camera both here and in the presenter, so the map fits all markers again,
     * and does so immediately if the map is loaded.
     */
    override fun openTrips() {
        cameraPosition = null
        presenter.setCameraPosition(null)
        if (followUnits) {
            mapController.disableLocationTracking()
        }
        unitItems?.let { items ->
            if (mapController.isMapLoaded) {
                mapController.showUnitMarkers(items)
            }
        }
        mapController.setRouteButtonVisible(false)
    }

    override fun onMapReady() {
        mapController.setLocationButtonVisible(true)
        mapController.setMapPadding(0,0,0,  0)
        mapController.setTopControlsVisible(true)
        // The route button appears only when a saved camera position is restored.
        cameraPosition = presenter.cameraPosition

        cameraPosition?.let { position ->
            mapController.moveCamera(position)
            mapController.setRouteButtonVisible(true)
        }
        presenter.showMap()
    }

    private fun refreshMapLayout() {
        mapController.setMapPadding(0, 0, 0, 0)
        mapController.setLocationButtonVisible(true)

        // The keyboard is hidden even without a view; only the query clearing needs the binding.
        scheduleHideKeyboard()
        if (view == null) return
        binding.searchView.clearQuery()
    }

    override fun onMapClick(latitude: Double, longitude: Double, zoom: Int) {
        refreshMapLayout()
    }

    override fun handleBack(): Boolean {
        // Back first clears a non-empty query and consumes the event; only an empty query passes
        // back to the base class.
        if (view != null && binding.searchView.text.isNotEmpty()) {
            scheduleHideKeyboard()
            binding.searchView.clearQuery()
            return true
        }
        return super.handleBack()
    }

    /**
     * Both location changes and reload requests are handled as regained network, which refreshes
     * the map.
     */
    override fun onLocationEnabled(enabled: Boolean) {
        setNetworkAvailable(true)
    }

    override fun onReloadRequested(reload: Boolean) {
        setNetworkAvailable(true)
    }

    fun updateUnitsAdapter(users: List<UnitModel>) {
        unitsAdapter.setItems(users)
    }

    override fun onMapDragStarted() {
        // Saving the position on drag stops later loads from auto-fitting over the user's view.
        cameraPosition = mapController.cameraPosition
        presenter.setCameraPosition(cameraPosition)
        mapController.setRouteButtonVisible(true)
    }

    override fun addUnits(units: List<UnitModel>) {
        this.units.clear()
        this.units.addAll(units)

        // Units without a marker stay in units and in the list.
        val markers = units.mapNotNull { mapController.createUnitMarker(it) }
        this.unitItems = markers
        // Unlike setUnits, this adds markers to the map and also refreshes the list adapter.
        mapController.addUnitMarkers(markers)

        if (firstLoad) {
            // If the map is not loaded yet, firstLoad stays true, so the next delivery tries
            // again.
            if (mapController.isMapLoaded && cameraPosition == null) {
                mapController.showUnitMarkers(markers)
                firstLoad = false
            }
        }

        updateUnitsAdapter(units)
    }

    override fun setFollowUnits(follow: Boolean) {
        followUnits = follow
        mapController.setRouteButtonVisible(follow)
    }

    /**
     * Only the offline case acts; going online is handled by setNetworkAvailable.
     */
    override fun setOfflineMode(offline: Boolean) {
        if (offline) {
            presenter.showOfflineMessage()
        }
    }

    override fun setUnits(units: List<UnitModel>) {
        this.units.clear()
        this.units.addAll(units)

        val markers = units.mapNotNull { mapController.createUnitMarker(it) }
        this.unitItems = markers
        // Replaces the map markers but leaves the list adapter unchanged.
        mapController.setUnitMarkers(markers)

        if (firstLoad) {
            if (mapController.isMapLoaded && cameraPosition == null) {
                mapController.showUnitMarkers(markers)
                firstLoad = false
            }
        }
    }
}
