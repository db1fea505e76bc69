/*
 * Drives a geofence details screen by running use cases and passing their outcomes to the view: it
 * loads details, groups and resource measures, creates, updates and copies geofences, resolves
 * addresses, and logs analytics. Each public method starts a use case and folds its Either result
 * in the execute callback. A failure usually does nothing or only resets the view's visibility
 * flag, and a success is handed to the view through runOnView. The only shared state is the cached
 * group list, which loadGroups reads and writes and which a UNIT_UPDATE subscription keeps
 * refreshed.
 */
package app.geofence.presenter

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import model.GeoFence2
import app.model.toGeoFence as toGeoFence2
import app.geofence.usecase.ChangeGeoFenceVisibilityUseCase
import app.geofence.usecase.CopyGeoFenceUseCase
import app.geofence.usecase.CreateGeoFenceUseCase
import app.geofence.usecase.GetGeofenceGroupsUseCase
import app.geofence.usecase.LoadGeoFenceDetailsUseCase
import app.geofence.usecase.UpdateGeoFenceUseCase
import app.notification.NotificationFlowArgs
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import app.usecase.GetCurrentResourceMeasureUseCase
import app.usecase.GetResourceMeasureUseCase
import app.usecase.ReverseGeocodeUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.bluelinelabs.conductor.Controller
import geofence.NotificationFlowModel

/**
 * Presenter for the geofence details screen. Each use case reports an Either result, and view
 * updates go through runOnView.
 */
class GeoFenceDetailsPresenter(
    private val navigator: Navigator,
    private val loadGeoFenceDetails: LoadGeoFenceDetailsUseCase,
    private val getGeofenceGroupsForResource: GetGeofenceGroupsUseCase,
    private val updateGeoFence: UpdateGeoFenceUseCase,
    private val createGeoFence: CreateGeoFenceUseCase,
    private val resolveAddress: ReverseGeocodeUseCase,
    private val getResourceMeasure: GetResourceMeasureUseCase,
    private val getCurrentResourceMeasure: GetCurrentResourceMeasureUseCase,
    private val changeGeoFenceVisibility: ChangeGeoFenceVisibilityUseCase,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val subscriber: EventSubscriber,
    private val copyGeoFence: CopyGeoFenceUseCase
): SubscriptionPresenter<GeoFenceDetailsView>(subscriber), GeoFenceDetailsContract {

    /**
     * The group list that loadGroups last sent to the view. It starts as null, so the first
     * successful load is always pushed. loadGeoFenceDetails uses its own local list and leaves
     * this one unchanged.
     */
    private var groups: List<GeoFencesGroup>? = null

    override fun createGeoFence(
        currentName: String,
        currentDescription: String,
        minZoom: Int,
        maxZoom: Int,
        color: Int?,
        point: GeoFencePoint,
        visible: Boolean,
        selectedGroups: List<GeoFencesGroup>?
    ) {
        // color must be non-null here, or the call throws a NullPointerException. After a
        // successful create, the geofence's visibility is set to the caller's visible flag, and
        // the view is given the same flag.
        createGeoFence.invoke(currentName, currentDescription, minZoom, maxZoom, color!!, point, selectedGroups)
            .execute({ details ->
                details.fold(
                    ifLeft = {
                        runOnView {
                            // A failed create shows no geofence, and the view only gets the
                            // requested visibility flag back.
                            it.setVisibility(visible)
                        }
                    },
                    ifRight = { geoFence ->
                        runOnView {
                            // This runs only after the create has succeeded. If the visibility
                            // change then fails, the view still gets just setVisibility and not
                            // the new geofence, even though the create went through.
                            changeGeoFenceVisibility.invoke(geoFence.resourceId, geoFence.id, visible)
                                .execute({ result ->
                                    result.fold(
                                        ifLeft = {
                                            runOnView { it.setVisibility(visible) }
                                        },
                                        ifRight = {
                                            runOnView { it.showGeoFenceWithVisibility(geoFence.toGeoFence2(), visible) }
                                        }
                                    )
                                })
                        }
                    }
                )
            })
    }

    override fun resolveAddress(latitude: Double, longitude: Double) {
        // A failed lookup is dropped, so the view keeps whatever address it showed before.
        resolveAddress.setLocation(latitude, longitude).execute { either ->
            either.fold(
                ifLeft = {

                },
                ifRight = { address ->
                    runOnView { it.showAddress(address) }
                }
            )
        }
    }

    /**
     * The listener must be a Controller and a VisibilityPickerDialog.Listener. The screen is tracked after
     * the picker opens.
     */
    override fun <T> pickVisibility(selectedVisibility: Int, REQUEST_CODE: Int, listener: T) where T : Controller, T : VisibilityPickerDialog.Listener {
        // The picker reports back to the listener with REQUEST_CODE, and this presenter never sees
        // the chosen value.
        navigator.openVisibilityPicker(selectedVisibility, REQUEST_CODE, listener)
        // The outcome of the tracking call is ignored.
        analyticsTrackScreen.forPath("path_geofences_visibility").execute {  }
    }

    override fun loadResourceMeasure(resourceId: Long?) {

        // A null resourceId switches to the use case for the current resource. Both branches feed
        // showMeasure and drop failures without a word.
        if (resourceId != null) {
            getResourceMeasure.invoke(resourceId).execute { either ->
                either.fold(
                    ifLeft = {

                    },
                    ifRight = { details ->
                        runOnView { it.showMeasure(details) }
                    }
                )
            }
        } else {
            getCurrentResourceMeasure.execute { either ->
                either.fold(
                    ifLeft = {

                    },
                    ifRight = { details ->
                        runOnView { it.showMeasure(details) }
                    }
                )
            }
        }
    }

    override fun loadGroups(resourceId: Long?) {
        // Each UNIT_UPDATE event runs loadGroups again for the same resourceId, so the view's
        // groups follow unit changes.
        subscribe(EventType.UNIT_UPDATE) {
            loadGroups(resourceId)
        }
        // A null resourceId is passed straight to the use case, and that use case decides what it
        // means.
        getGeofenceGroupsForResource.invoke(resourceId).execute({
            it.fold(
                ifLeft = {

                },
                ifRight = { right ->
                    if(right != groups) {
                        // Lists are compared by equality, so a reload that returns the same groups
                        // does not update the view. The view is updated before the cache is
                        // written.
                        runOnView { it.updateGroups(right) }
                        groups = right
                    }
                }
            )
        })
    }

    override fun loadGeoFenceDetails(item: GeoFence2) {
        // A failure puts the view back into its loading state, and the details are never shown.
        loadGeoFenceDetails.invoke(item.resourceId, item.id, true).execute({ either ->
            either.fold(
                ifLeft = {
                    runOnView { it.setLoading() }
                },
                ifRight = { geoFence ->
                    runOnView { v ->
                        var geofencesGroups: List<GeoFencesGroup>? = null
                        // A second request fetches all groups for the resource and keeps only
                        // those whose geoFencesIds contain this geofence's id. For example, with
                        // groups A{1,2} and B{3} and an item id of 2, the result is [A]. A null id
                        // list counts as empty.
                        getGeofenceGroupsForResource.invoke(item.resourceId).execute({ groups ->
                            groups.fold(
                                ifLeft = { /* NO-OP */ },
                                ifRight = { all -> geofencesGroups = all.filter { item.id in it.geoFencesIds.orEmpty() } }
                            )
                            // If the group request fails, geofencesGroups stays null, and the
                            // details are still shown with no groups attached.
                            geoFence.groupsForThisGeofence = geofencesGroups
                            runOnView { it.showGeoFenceDetails(geoFence) }
                        })
                    }
                }
            )
        })
    }

    override fun openNotificationFlow(context: Context, geoFence: GeoFence2) {
        // The event is posted before the flow opens, and its result is ignored.
        analyticsPostEvent
            .invoke(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION"))
            .execute {  }
        // The flow arguments use the geofence's resource and id, with a fixed false flag.
        val args = NotificationFlowArgs.GeoFence(geoFence.resourceId, geoFence.id, false)
        val model = NotificationFlowModel.create(context, args)
        navigator.openNotificationFlow(model)
    }

    override fun updateGeoFence(
        geoFence: GeoFenceDetails,
        name: String?,
        description: String?,
        minZoom: Int?,
        maxZoom: Int?,
        visibility: Int,
        zoneType: String?,
        color: Int?,
        point: GeoFencePoint?,
        visible: Boolean,
        selectedGroups: List<GeoFencesGroup>?
    ) {

        // Each null argument falls back to the existing geofence's value. For example, with name
        // null and description "x", the old name is kept and the description becomes "x".
        // selectedGroups has no fallback, so null is passed on unchanged. The two literal nulls
        // fill constructor slots that this method never sets.
        val details = GeoFenceDetails(
            geoFence.resourceId,
            geoFence.geoFenceId,
            name ?: geoFence.name,
            color ?: geoFence.color,
            null,
            minZoom ?: geoFence.minVisibleZoom,
            maxZoom ?: geoFence.maxVisibleZoom,
            null,
            description ?: geoFence.description,
            selectedGroups
        )
        val points = mutableListOf<GeoFencePoint>()
        // A new point replaces the whole outline with that single point. A null point keeps all
        // existing points.
        if (point != null) {
            points.add(point)
        } else {
            points.addAll(geoFence.points)
        }
        details.points = points.toList()
        details.wParam = geoFence.wParam
        // The visibility argument is stored as the geofence type.
        details.type = visibility
        // A null zoneType clears the icon to an empty string instead of keeping the old icon.
        details.icon = zoneType ?: ""
        updateGeoFence.invoke(details).execute({
            // A failed update only restores the visibility flag. A successful one shows the
            // returned geofence, converted to the view's model, with that flag.
            it.fold(
                ifLeft = { error ->
                    runOnView { it.setVisibility(visible) }
                },
                ifRight = { details ->
                    runOnView { it.showUpdatedGeoFence(details.toGeoFence2(), visible) }
                }
            )
        })
    }

    override fun trackEvent(name: String) {
        // The event is posted with only a name, and its result is ignored.
        analyticsPostEvent.invoke(AnalyticsEvent(name)).execute {  }
    }

    override fun copyGeoFence(geoFence: GeoFenceDetails) {
        // The copy event is logged before the copy starts, so it is recorded whether or not the
        // copy succeeds.
        analyticsPostEvent
            .invoke(AnalyticsEvent("geofence_menu", "type", "COPY_GEOFENCE"))
            .execute {  }

        copyGeoFence.invoke(geoFence).execute({
            it.fold(
                ifLeft = {  // error
                    runOnView {
                        // A failed copy shows an error, and the view's current geofence stays as
                        // it was.
                        it.showCopyGeoFenceError()
                    }
                },
                ifRight = { geoFence ->
                    runOnView {
                        // The copy returned by the use case is converted and shown.
                        it.showCopiedGeoFence(geoFence.toGeoFence2())
                    }
                }
            )
        })
    }
}
