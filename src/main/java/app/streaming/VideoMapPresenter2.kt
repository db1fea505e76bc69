/*
 * Shows a unit's camera streams and its place on the map, and keeps each unit's stream settings in
 * step with the view. setUnit makes sure settings exist and shows them. onUnitUpdate then sets up
 * subscriptions that refresh the unit while its map is visible and reapply settings when they
 * change, and stopAll drops both subscriptions. startStream reads the same settings to decide
 * whether a stream opens with the map in fullscreen, then hands navigation to the navigator.
 */
package app.streaming

import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.GetVideoUnitForMapUseCase
import app.usecases.GetParametersUseCase
import app.usecases.GetUnitStreamsSettingsUseCase
import app.usecases.SaveUnitStreamsSettingsUseCase
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class VideoMapPresenter2 (
    private var getVideoUnitForMap: GetVideoUnitForMapUseCase,
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val getUnitStreamsSettings: GetUnitStreamsSettingsUseCase,
    private val listenUnitLocation: GetParametersUseCase,
    private val saveUnitStreamsSettings: SaveUnitStreamsSettingsUseCase,
) : SubscriptionPresenter<VideoMapView>(subscriber), CameraStreamView {
    override fun startStream(
        uri: String?,
        unitId: Long,
        cameraId: Int,
        cameraName: String,
        listener: StreamsFragment,
    ) {
        val isInFullscreen = isCameraVisibleOnMap(unitId, cameraId, cameraName)
        navigator.openStream(uri, unitId, cameraId, cameraName, isInFullscreen, listener)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Reads the current unit from the use case. showUnit passes it to the view only when it is
     * non-null.
     */
    fun refreshUnit(unitId: Long) {
        val unit = getVideoUnitForMap.getUnit()?.toUnitModel()
        runOnView { showUnit(unit, it) }
    }

    override fun stopAll() {
        unsubscribe(EventType.UNIT_UPDATE)
        unsubscribe(EventType.VIDEO_SETTINGS_UPDATED)
    }

    /**
     * Settings are stored only when none exist yet and the unit has a camera group. If neither
     * holds, updateViewSettings finds no settings and leaves the view unchanged.
     */
    override fun setUnit(unitModel: UnitModel) {
        // A unit without stored settings gets them from its cameras: every enabled camera shown, and the map.
        if (getUnitStreamsSettings.getUnitStreamsSettings(unitModel.id) == null) unitModel.cameraGroup?.let { group ->
            saveUnitStreamsSettings.saveUnitStreamsSettings(unitModel.id, UnitStreamsSettings().apply {
                // Both boolean fields copy the camera's enabled flag, so a disabled camera starts
                // with both set to false.
                group.cameras.forEach { camerasList.add(StreamCamera(it.id, it.name, it.enabled, it.enabled)) }
            })
        }
        updateViewSettings(unitModel.id)
    }

    override fun onUnitUpdate(unitId: Long) {
        // The location request and the first unit update subscription start only if the map was
        // visible when this ran. If it was hidden, the settings subscription below can add the
        // unit update subscription later, but not the location request.
        getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { initialSettings ->
            if (initialSettings.isMainMapVisible) {
                // once the unit is selected for location updates it is shown; a failure is ignored
                listenUnitLocation.withParams(unitId, true).execute { res ->
                    res.fold(
                        ifLeft = {  },
                        ifRight =  { refreshUnit(unitId) }
                    )
                }
                subscribe(EventType.UNIT_UPDATE) { refreshUnit(unitId) }
            }
        }
        // This is registered whatever the settings are. Each settings change re-checks map
        // visibility, subscribes to or drops unit updates, then shows the new settings.
        subscribe(EventType.VIDEO_SETTINGS_UPDATED) {
            getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { settings ->
                if (settings.isMainMapVisible) {
                    subscribe(EventType.UNIT_UPDATE) { refreshUnit(unitId) }
                } else {
                    unsubscribe(EventType.UNIT_UPDATE)
                }
            }
            updateViewSettings(unitId)
        }
    }

    private fun showUnit(unit: UnitModel?, view: VideoMapView) {
        unit?.let {
            view.showUnit(it)
        }
    }

    /**
     * A listed camera whose flag is false gives false even when the main map is visible. A missing
     * camera or a null flag falls back to isMainMapVisible. No stored settings gives false.
     */
    private fun isCameraVisibleOnMap(unitId: Long, cameraId: Int, cameraName: String?): Boolean {
        getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { settings ->
            settings.camerasList?.let { cameras ->
                cameras.firstOrNull { it.id == cameraId }?.let { camera ->
                    camera.isMapVisibleOnFullScreen?.let { return it }
                }
            }
            if (settings.isMainMapVisible) {
                return true
            }
        }

        return false
    }

    private fun updateViewSettings(unitId: Long) {
        runOnView { applySettingsToView(unitId, it) }
    }

    private fun applySettingsToView(unitId: Long, view: VideoMapView) {
        getUnitStreamsSettings.getUnitStreamsSettings(unitId)?.let { settings ->
            view.showStreamSettings(settings)
        }
    }
}
