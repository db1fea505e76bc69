/*
 * Drives the geofence groups page. While the page is visible, it listens for geofence, group and
 * visibility change events, and each one triggers the same reload of the groups and of the user's
 * edit access, which are pushed to the view. A row action does one of three things: it runs a use
 * case and reports a failure to the view, it pushes the description editor through the navigator's
 * router, or it tells the view to show an item on the map. A visibility change is written onto the
 * GeoFence2 object itself, and only after the change succeeded.
 */
package ui

import android.app.Activity
import android.widget.EditText
import app.event.EventSubscriber
import app.event.EventType
import app.geofence.presenter.GeoFenceDescriptionFragment
import app.geofence.usecase.ChangeGeoFenceVisibilityUseCase
import app.geofence.usecase.CreateGeoFencesGroupUseCase
import app.geofence.usecase.DeleteGeoFenceUseCase
import app.geofence.usecase.DeleteGeoFencesGroupUseCase
import app.geofence.usecase.GetGeoFenceGroupListUseCase
import app.geofence.usecase.LoadGeoFenceDetailsUseCase
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import br.rastreasul.rastreasul.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import interactor.CanCrudGeoFences
import mapobjects.CameraPosition2
import model.GeoFence2

/**
 * The presenter of the geofence groups page: the stored groups with their geofences and the
 * resources the user may edit, reloaded while the page is shown whenever geofences, groups or
 * their visibility change; the row actions of groups and of their geofences.
 */
class GeoFenceGroupsPresenter(
    private val getGroups: GetGeoFenceGroupListUseCase,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val changeGeoFenceVisibility: ChangeGeoFenceVisibilityUseCase,
    private val deleteGeoFenceUseCase: DeleteGeoFenceUseCase,
    private val deleteGroupUseCase: DeleteGeoFencesGroupUseCase,
    private val loadGeoFenceDetails: LoadGeoFenceDetailsUseCase,
    private val createGroup: CreateGeoFencesGroupUseCase,
    private val navigator: Navigator,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<GeoFenceListMvpView>(subscriber), NavigationRouter {

    /**
     * Loading the data is handled as the page becoming visible, so it subscribes and loads once.
     */
    override fun loadData() {
        setPageVisible(true)
    }

    override fun setPageVisible(visible: Boolean) {
        // Subscriptions exist only between a visible call and a hidden call, so reloads happen
        // only while the page is shown.
        if (visible) {
            subscribe(EventType.GEOFENCES_UPDATED) { loadGroups() }
            subscribe(EventType.GEOFENCES_GROUPS_UPDATED) { loadGroups() }
            subscribe(EventType.ZONE_VISIBILITY_UPDATE) { loadGroups() }
            loadGroups()
        } else {
            unsubscribe(EventType.GEOFENCES_UPDATED)
            unsubscribe(EventType.GEOFENCES_GROUPS_UPDATED)
            unsubscribe(EventType.ZONE_VISIBILITY_UPDATE)
        }
    }

    /**
     * Two separate requests run here, and their answers arrive on their own, so the view may get
     * the groups before or after the access map. A failed group load stops the loading indicator
     * and shows the update error. An empty list is reported with a count of 0 followed by
     * onEmptyResult.
     */
    private fun loadGroups() {
        getGroups.execute { either ->
            either.fold({ runOnView { it.setLoading(false); it.showUpdateError() } }, { groups ->
                runOnView {
                    it.setLoading(false)
                    it.showGeoFences(groups)
                    it.onItemCountChanged(groups.size)
                    if (groups.isEmpty()) it.onEmptyResult()
                }
            })
        }
        // The access map goes from resource id to edit right. If it cannot be loaded, the view is
        // told to clear the access it holds.
        canCrudGeoFences.execute { either ->
            either.fold({ runOnView { it.clearAccess() } }, { access ->
                runOnView { it.setResourcesWithAccess(access) }
            })
        }
    }

    override fun onSearchStarted() {
        trackEvent("geofence_groups_search")
    }

    /**
     * showList is not used here: the given visibility is set directly, and nothing further happens
     * on success.
     */
    override fun toggleVisibility(geoFence: GeoFence2, showList: Boolean, visible: Boolean) {
        setVisible(geoFence, visible) { }
    }

    /** The group's geofences are all hidden when any of them is shown, and all shown otherwise. */
    override fun toggleGroupVisibility(group: GeoFenceGroup, showList: Boolean) {
        // Example: in a group of three where one is visible, none is false, so all three are
        // hidden; if all three are hidden, all are shown. Each geofence is a separate request, so
        // some may change while others fail, and each failure shows a visibility error.
        val visible = group.geoFences.none { it.isVisible }
        group.geoFences.forEach { setVisible(it, visible) { } }
    }

    private fun setVisible(geoFence: GeoFence2, visible: Boolean, onDone: () -> Unit) {
        // A failed request leaves isVisible as it was and skips onDone. That is how openGeoFence
        // moves the map only once the geofence really became visible.
        changeGeoFenceVisibility(geoFence.resourceId, geoFence.id, visible).execute { either ->
            either.fold({ runOnView { it.showVisibilityError() } }, {
                geoFence.isVisible = visible
                onDone()
            })
        }
    }

    /** The description of the geofence, editable only with edit access to its resource. */
    override fun changeAccess(view: Controller, geoFence: GeoFence2, canEdit: Boolean, editAccess: Boolean) {
        // The editor is writable only when both canEdit and editAccess are true. A missing
        // description opens as empty text.
        openDescription(geoFence.name, geoFence.description.orEmpty(), geoFence.resourceId, geoFence.id, canEdit && editAccess, false)
    }

    override fun changeGroupAccess(view: Controller, group: GeoFenceGroup, canEdit: Boolean) {
        openDescription(group.name, group.description.orEmpty(), group.resourceId, group.id, canEdit, true)
    }

    override fun editGeoFence(name: String, description: String, resourceId: Long, id: Long, hasAccess: Boolean, isGroup: Boolean) {
        openDescription(name, description, resourceId, id, hasAccess, isGroup)
    }

    override fun showGeoFenceOnMap(activity: Activity, geoFence: GeoFence2) {
        openGeoFence(geoFence)
    }

    override fun showGroupOnMap(activity: Activity, group: GeoFenceGroup) {
        runOnView { it.onGroupOpened(group) }
    }

    /** A hidden geofence is made visible first; the map then moves to it. */
    override fun openGeoFence(geoFence: GeoFence2) {
        // If making the geofence visible fails, the map does not move, and only the visibility
        // error is shown.
        if (geoFence.isVisible) {
            runOnView { it.onGeoFenceOpened(geoFence) }
        } else {
            setVisible(geoFence, true) { runOnView { it.onGeoFenceOpened(geoFence) } }
        }
    }

    override fun onGeoFenceSelected(geoFence: GeoFence2) {
        loadGeoFenceDetails(geoFence.resourceId, geoFence.id, false).execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, { details -> runOnView { it.showGeoFenceDetails(details) } })
        }
    }

    override fun deleteGeoFence(geoFence: GeoFence2) {
        // A success does nothing here, and a failure shows the update error. The same holds for
        // deleting a group.
        deleteGeoFenceUseCase(geoFence.resourceId, geoFence.id).execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, { })
        }
    }

    override fun deleteGroup(group: GeoFenceGroup) {
        deleteGroupUseCase(group.resourceId, group.id).execute { either ->
            either.fold({ runOnView { it.showUpdateError() } }, { })
        }
    }

    /** The create button on this page asks for a new group's name, only with edit rights. */
    override fun applyFilter(view: Controller, canEdit: Boolean, cameraPosition: CameraPosition2?) {
        // Without an attached activity, or without edit rights, no dialog appears. cameraPosition
        // is not used.
        val activity = view.activity ?: return
        if (!canEdit) return
        val name = EditText(activity).apply { setHint(R.string.geofence_name) }
        // Pressing OK with a blank name does nothing. Any other name is sent as typed, without
        // trimming.
        MaterialAlertDialogBuilder(activity).setTitle(R.string.new_geofences_group).setView(name)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (name.text.isNotBlank()) createGroup(name.text.toString()).execute { either ->
                    either.fold({ runOnView { it.showUpdateError() } }, { })
                }
            }
            .show()
    }

    override fun trackEvent(name: String) {
        // The analytics result is ignored.
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }

    private fun openDescription(name: String, description: String, resourceId: Long, id: Long, canEdit: Boolean, isGroup: Boolean) {
        // FadeChangeHandler(false) keeps the page's view under the pushed editor, and a plain fade
        // is used on pop. The fields the editor takes only for other callers are passed as null
        // and false.
        navigator.router.pushController(
            RouterTransaction.with(
                GeoFenceDescriptionFragment<Nothing>(name, description, null, false, resourceId, id, canEdit, isGroup)
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }
}
