/*
 * Acts as the presenter for a map screen: it chains asynchronous use cases and passes their
 * results to a BaseMapView through view blocks. onMapShown loads settings and then units, and
 * picks a clustering prompt or a settings display. It also subscribes itself to settings, user and
 * session events, so any of those events reruns the same load. Map clicks check geo-fence
 * permissions and store whether geo-fences exist and whether notifications may be created, and
 * createGeofence later reads that stored flag. Most failure branches are empty, so a failed load
 * leaves the view as it was.
 */
package app.tracking

import app.event.EventSubscriber
import app.event.EventType
import app.tracks.usecase.ClearTracksTask
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.CanCreateGeoFencesNotificationUseCase
import app.usecase.ClearGeoFencesUseCase
import app.usecase.ForceClusteringUseCase
import app.usecase.GetAllUnits
import app.usecase.LoadSettings
import app.usecase.UpdateGeoFencesLayerUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import interactor.CanCrudGeoFences
import flags.FeatureFlags
import location.GetLocationUseCase
import location.ListenLocationUseCase
import mapobjects.CameraPosition2

/**
 * The four mutable fields hold the state shared between callbacks. Each is written inside an
 * asynchronous result handler, so reads see only the latest completed call.
 */
internal class MapPresenter2(
    private var loadSettings: LoadSettings,
    private val listenLocation: ListenLocationUseCase,
    private val getLocation: GetLocationUseCase,
    private val forceEnableClusteringOnMap: ForceClusteringUseCase,
    private val getAllUnits: GetAllUnits,
    private val intentNavigator: ShareHelper,
    private val canCrudGeoFences: CanCrudGeoFences,
    private val canCreateGeoFencesNotification: CanCreateGeoFencesNotificationUseCase,
    private var navigator: Navigator,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val removeTracksLayer: ClearTracksTask,
    private val updateGeoFencesLayer: UpdateGeoFencesLayerUseCase,
    private val removeGeoFencesLayer: ClearGeoFencesUseCase,
    subscriber: EventSubscriber
) : SubscriptionPresenter<BaseMapView>(subscriber), MapPresenter {
    companion object

    /**
     * Holds the last successfully loaded list. It is read only for the size check in onMapShown.
     */
    private var units: List<AppUnit> = emptyList()
    /**
     * Set when the clustering prompt is shown. Only enableGrouping clears it, after a successful
     * settings reload.
     */
    private var clusteringPrompted = false
    /**
     * Written by checkGeoFenceNotification and read by createGeofence.
     */
    private var geoFencesNotified = false
    /**
     * Chooses between animateTo and moveTo in centerOnPoint.
     */
    private var hasGeoFences = false

    override fun enableGrouping() {
        forceEnableClusteringOnMap.execute { result ->
            result.fold(
                { },
                {
                    // Settings are reloaded only after clustering was forced successfully, so the
                    // view shows the changed values.
                    loadSettings.execute { settingsResult ->
                        settingsResult.fold(
                            { },
                            { settings ->
                                view {
                                    showSettings(settings)
                                    // The flag is cleared in the same block that shows settings.
                                    // If the settings load fails, the flag stays set and later
                                    // loads keep skipping the prompt.
                                    clusteringPrompted = false
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    override fun stopLocationUpdates() {
        listenLocation.listen(false).execute { }
        // Without this, LOCATION_UPDATE events would keep calling requestCurrentLocation after the
        // listener is turned off.
        unsubscribe(EventType.LOCATION_UPDATE)
    }

    override fun startLocationUpdates() {
        listenLocation.listen(true).execute { }
        // A one-off fetch shows a position right away, before any update event arrives.
        getLocation.execute { result ->
            result.fold(
                { },
                { location ->
                    view { showLocation(location) }
                }
            )
        }
        // The event carries no location, so the handler fetches it again through getLocation.
        subscribe(EventType.LOCATION_UPDATE) { requestCurrentLocation() }
    }

    override fun onMapClick(lat: Double, lon: Double, zoom: Int) {
        canCrudGeoFences.execute { result ->
            view {
                // If the permission check fails, the camera simply moves and neither geo-fence
                // field is touched.
                result.fold(
                    { this@view.moveTo(lat, lon, zoom) },
                    {
                        // With the flag off, hasGeoFences and geoFencesNotified keep the values
                        // from an earlier click.
                        if (FeatureFlags.featureFlags.isChatAndSettings()) {
                            checkGeoFenceNotification(it, lat, lon, zoom)
                        } else {
                            moveTo(lat, lon, zoom)
                        }
                    }
                )
            }
        }
    }

    override fun createGeofence(position: CameraPosition2?, animate: Boolean) {
        // This passes the result of the last onMapClick check. It stays false if no check has
        // run or the check failed.
        navigator.openTrack(null, null, position, geoFencesNotified, true, animate = animate)
    }

    override fun onMapHidden() {
        // This only drops subscriptions. The next onMapShown or startLocationUpdates call
        // registers them again.
        unsubscribeAll()
    }

    override fun onStop() {
        super.onStop()
        // Location updates stop after the base class has handled onStop.
        stopLocationUpdates()
    }

    override fun onMapShown(showNormal: Boolean, showEmptyUnits: Boolean) {
        // Each handler calls onMapShown again with the same arguments, so an event replays the
        // last requested display mode.
        subscribe(EventType.SETTINGS_UPDATE) { onMapShown(showNormal, showEmptyUnits) }
        subscribe(EventType.USER_UPDATE) { onMapShown(showNormal, showEmptyUnits) }
        // The same reset-and-reload body is stored in sessionRestoredAction and also subscribed to
        // SESSION_RESTORED.
        sessionRestoredAction = {
            view { reset() }
            onMapShown(showNormal, showEmptyUnits)
        }
        subscribe(EventType.SESSION_RESTORED) {
            view { reset() }
            onMapShown(showNormal, showEmptyUnits)
        }
        // Units load only after settings succeed. The settings value is captured here for the
        // clustering decision below.
        loadSettings.execute { result ->
            result.fold(
                { },
                { settings ->
                    getAllUnits.execute { units ->
                        units.fold(
                            { },
                            {
                                // Example: with 150 units, both flags false and clustering off and
                                // never changed automatically, the first load shows only the
                                // prompt. A repeat load shows settings. With exactly 100 units,
                                // the size is not over 100, so settings are shown.
                                this@MapPresenter2.units = it
                                view {
                                    // Offer clustering once when many units are shown without it
                                    if (!showNormal && !showEmptyUnits && this@MapPresenter2.units.size > 100 &&
                                        !settings.isClustering && !settings.isClusteringAlreadyChangedAutomatically
                                    ) {
                                        // The prompt is shown at most once until enableGrouping
                                        // clears the flag. showSettings is skipped only for the
                                        // load that shows the prompt.
                                        if (!clusteringPrompted) {
                                            clusteringPrompted = true
                                            showClusteringPrompt()
                                        } else {
                                            showSettings(settings)
                                        }
                                    } else {
                                        showSettings(settings)
                                    }
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    override fun enableLocation() {
        // The analytics result is ignored.
        analyticsPostEvent(AnalyticsEvent("own_location")).execute { }
    }

    /**
     * Also used by the LOCATION_UPDATE subscription.
     */
    fun requestCurrentLocation() {
        getLocation.execute { result ->
            result.fold(
                { },
                { location ->
                    view { showLocation(location) }
                }
            )
        }
    }

    override fun resetUnits() {
        removeTracksLayer.execute { }
    }

    override fun onUnitSelected() {
        analyticsPostEvent(AnalyticsEvent("unit_center")).execute { }
    }

    override fun loadGeofences() {
        updateGeoFencesLayer.execute { }
    }

    override fun removeGeofences() {
        removeGeoFencesLayer.execute { }
    }

    override fun showPointInfo(lat: Double, lon: Double, zoom: Int) {
        // Moves the camera directly, with none of the geo-fence checks that onMapClick runs.
        view { moveTo(lat, lon, zoom) }
    }

    private fun checkGeoFenceNotification(map: Map<Long, Boolean>, lat: Double, lon: Double, zoom: Int) {
        // Only whether the map is empty matters here. Its keys and values are not read.
        hasGeoFences = map.isNotEmpty()
        canCreateGeoFencesNotification.execute { result ->
            result.fold(
                {
                    // A failure resets the flag, so createGeofence does not receive a true value
                    // left over from an earlier click.
                    geoFencesNotified = false
                    centerOnPoint(lat, lon, zoom)
                },
                {
                    geoFencesNotified = it
                    centerOnPoint(lat, lon, zoom)
                }
            )
        }
    }

    private fun centerOnPoint(lat: Double, lon: Double, zoom: Int) {
        // hasGeoFences is read when the notification check completes, not when the click happened.
        if (hasGeoFences) {
            view { animateTo(lat, lon, zoom) }
        } else {
            view { moveTo(lat, lon, zoom) }
        }
    }
}
