/*
 * A presenter for VideoMapView2. It stores per-camera full-screen map visibility in SessionLocal
 * and loads the video unit for display. After a settings update it refreshes the unit at once and
 * again on each UNIT_UPDATE event.
 */
package app.streaming

import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.session.SessionLocal
import app.ui2.SubscriptionPresenter
import app.usecase.GetVideoUnitForMapUseCase

class VideoMapPresenter(
    private var getVideoUnitForMap: GetVideoUnitForMapUseCase,
    private val sessionLocal: SessionLocal,
    private val subscriber: EventSubscriber
) : SubscriptionPresenter<VideoMapView2>(subscriber), VideoMapContract {

    override fun updateCameraVisibility(isVisible: Boolean, unitId: Long, cameraId: Int) {
        // This reads, changes and writes back the stored settings. Nothing is saved when the unit
        // has no settings, and if no camera matches, the settings are saved back unchanged.
        val streamsSettings = sessionLocal.getStreamsSettings(unitId)
        val unitSettings = streamsSettings?.camerasList?.find { value -> value.id == cameraId }
        unitSettings?.mapOnFullScreenVisible = isVisible
        streamsSettings?.let {
            sessionLocal.saveStreamSettings(unitId, it)
        }
    }

    fun refreshUnit(unitId: Long) {
        // The unit comes from the use case and is mapped to UnitModel; a null stays null and
        // showUnit then shows nothing.
        val unitModel: UnitModel? = getVideoUnitForMap.getUnit().let {
            it?.let {
                it.toUnitModel()
            }
        }
        runOnView { view ->
            showUnit(unitModel, view)
        }
    }

    override fun onUnitSettingsUpdated(unitId: Long) {
        refreshUnit(unitId)

        // Besides the immediate refresh, each later UNIT_UPDATE event reloads the unit for the
        // view.
        subscribe(EventType.UNIT_UPDATE) {
            refreshUnit(unitId)
        }
    }

    private fun showUnit(unitModel: UnitModel?, view: VideoMapView2) {
        unitModel?.let {
            view.showUnit(it)
        }
    }
}
