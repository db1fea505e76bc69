/*
 * Runs the list page's use cases and folds each Either into a view call for success or failure
 * through runOnView. Loading follows page visibility: setFilterEnabled either subscribes to two
 * event types and loads, or unsubscribes. Navigation pushes the geofence screen or the description
 * editor onto the navigator's router with fade transitions, keeping the page beneath on the back
 * stack.
 */
package app.geofencesui

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import app.geofence.presenter.GeoFenceDescriptionFragment
import app.geofence.presenter.GeoFenceDetailsController
import app.geofence.usecase.ChangeGeoFenceVisibilityUseCase
import app.geofence.usecase.DeleteGeoFenceUseCase
import app.geofence.usecase.GetGeoFenceListUseCase
import app.geofence.usecase.LoadGeoFenceDetailsUseCase
import app.geofences.ui.GeoFenceListView
import app.geofences.ui.GeoFencePresenter
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import interactor.CanCrudGeoFences
import mapobjects.CameraPosition2
import model.GeoFence2

/**
 * The presenter of the geofence list page: the stored geofences with their visibility and the
 * resources the user may edit, reloaded while the page is shown whenever geofences or their
 * visibility change; visibility, delete, details and the description editor of a row; the
 * geofence screen to create one or edit a row's.
 */
class GeofencesUiPresenter(
    private val getGeoFenceList: GetGeoFenceListUseCase,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val changeGeoFenceVisibility: ChangeGeoFenceVisibilityUseCase,
    private val deleteGeoFenceUseCase: DeleteGeoFenceUseCase,
    private val loadGeoFenceDetails: LoadGeoFenceDetailsUseCase,
    private val navigator: Navigator,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<GeoFenceListView>(subscriber), GeoFencePresenter {

    /**
     * Starting the screen counts as the page being visible, so it subscribes and loads.
     */
    override fun onScreenStarted() {
        setFilterEnabled(true)
    }

    /**
     * Each visible call subscribes again and then reloads. The hidden branch only unsubscribes and
     * leaves the shown list as it is.
     */
    override fun setFilterEnabled(pageVisible: Boolean) {
        if (pageVisible) {
            // Both events trigger the same full reload of the list and the edit access.
            subscribe(EventType.GEOFENCES_UPDATED) { loadGeoFences() }
            subscribe(EventType.ZONE_VISIBILITY_UPDATE) { loadGeoFences() }
            loadGeoFences()
        } else {
            unsubscribe(EventType.GEOFENCES_UPDATED)
            unsubscribe(EventType.ZONE_VISIBILITY_UPDATE)
        }
    }

    /**
     * Starts two independent requests whose results may reach the view in either order.
     */
    private fun loadGeoFences() {
        getGeoFenceList.execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, { geoFences ->
                runOnView {
                    it.showGeoFences(geoFences)
                    // An empty list is still shown, and the view is also told separately that the
                    // list is empty.
                    if (geoFences.isEmpty()) it.onListEmpty()
                }
            })
        }
        // On failure the view's access is cleared instead of being left as it was.
        canCrudGeoFences.execute { either ->
            either.fold({ runOnView { it.clearAccess() } }, { access ->
                runOnView { it.setResourcesWithAccess(access) }
            })
        }
    }

    /**
     * From a list row (showList false) the visibility is toggled; otherwise the geofence is made
     * visible. The map is centred on it when it becomes visible and centerMap is set.
     */
    override fun makeGeoFenceVisible(geoFence: GeoFence2, showList: Boolean, centerMap: Boolean) {
        // From a row (showList false) on a visible geofence, this gives false, which hides it.
        // From elsewhere (showList true) it is always true.
        val visible = showList || !geoFence.isVisible
        changeGeoFenceVisibility(geoFence.resourceId, geoFence.id, visible).execute { either ->
            either.fold({ runOnView { it.showVisibilityError() } }, {
                // The item is changed in place only after the server call succeeds, so a failure
                // leaves its flag unchanged.
                geoFence.isVisible = visible
                // Only a geofence that becomes visible can be centred; hiding never moves the map.
                if (visible && centerMap) runOnView { it.onItemClick(geoFence) }
            })
        }
    }

    override fun showGeoFenceInfo(context: Context, geoFence: GeoFence2) {
        // Info opens the description with canEdit false, and a null description becomes empty.
        openDescription(geoFence.name, geoFence.description.orEmpty(), geoFence.resourceId, geoFence.id, false)
    }

    override fun onSearchStarted() {
        trackEvent("geofence_search")
    }

    override fun openGeoFenceEditor(name: String, description: String, resourceId: Long, geoFenceId: Long, allowEdit: Boolean) {
        openDescription(name, description, resourceId, geoFenceId, allowEdit)
    }

    override fun selectGeoFence(geoFence: GeoFence2) {
        // Details are loaded without points. A missing geofence arrives as NoData in the error
        // branch and shows the update error.
        loadGeoFenceDetails(geoFence.resourceId, geoFence.id, false).execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, { details -> runOnView { it.showGeoFenceDetails(details) } })
        }
    }

    override fun deleteGeoFence(geoFence: GeoFence2) {
        // On success the view only deselects the item; this method does not reload the list.
        deleteGeoFenceUseCase(geoFence.resourceId, geoFence.id).execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, {
                runOnView { it.deselectItem(geoFence) }
            })
        }
    }

    override fun editGeoFence(view: Controller, geoFence: GeoFence2, allowEdit: Boolean, shouldEnableResources: Boolean) {
        // An existing geofence is passed with zero coordinates; only a new one gets the camera
        // position.
        open(GeoFenceDetailsController(geoFence, 0.0, 0.0, allowEdit, shouldEnableResources))
    }

    /** A new geofence at the camera position, only when the user may edit. */
    override fun showResourceChooser(view: Controller, editable: Boolean, pos: CameraPosition2?) {
        // A null geofence means a new one, and a missing camera position gives 0.0, 0.0. When
        // editable is false, nothing happens.
        if (editable) open(GeoFenceDetailsController(null, pos?.latitude ?: 0.0, pos?.longitude ?: 0.0, true, true))
    }

    override fun trackEvent(name: String) {
        // The result is ignored; failures have no effect on the page.
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }

    private fun openDescription(name: String, description: String, resourceId: Long, geoFenceId: Long, canEdit: Boolean) {
        // Apart from name, description, ids and canEdit, every argument is fixed here to null or
        // false.
        open(GeoFenceDescriptionFragment<Nothing>(name, description, null, false, resourceId, geoFenceId, canEdit, false))
    }

    /**
     * Every screen opened from this page fades in on push and fades out on pop.
     */
    private fun open(controller: Controller) {
        navigator.router.pushController(
            RouterTransaction.with(controller)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }
}
