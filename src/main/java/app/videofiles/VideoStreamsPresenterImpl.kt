/*
 * Drives a video-streams view by mapping each contract method onto one injected use case or the
 * navigator. Stream settings are read and saved synchronously, keyed by unit id and file
 * timestamp. View updates go through runOnView, and only getVisibilitySettings and updatePosition
 * push anything to the view. The remaining calls start use cases with empty callbacks, so their
 * results are not used here.
 */
package app.videofiles

import app.event.EventSubscriber
import app.mapper.toGeoPoint
import app.mapper.toUnitModel
import app.model.UnitModel
import app.model.VideoFilesModel
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetVideoUnitForMapUseCase
import app.usecases.DeleteVideoUseCase
import app.usecases.GetParametersUseCase
import app.usecases.GetPositionUseCase
import app.usecases.GetUnitStreamsSettingsByTimestampUseCase
import app.usecases.SaveUnitStreamsSettingsByTimestampUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class VideoStreamsPresenterImpl(
    private var getVideoUnitForMap: GetVideoUnitForMapUseCase,
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val loadUnitLocations: DeleteVideoUseCase,
    private val getPositionForFiles: GetPositionUseCase,
    private val saveVideoFilesVisibilitySettings: SaveUnitStreamsSettingsByTimestampUseCase,
    private val getVideoFilesCameraVisibilitySettings: GetUnitStreamsSettingsByTimestampUseCase,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val listenUnitLocation: GetParametersUseCase
) : SubscriptionPresenter<VideoStreamsView>(subscriber), VideoStreamsPresenter {

    /**
     * Settings are read before the use case runs. The first fold branch is empty, and in the
     * second the view gets the settings only when both the map unit and the settings are non-null;
     * showSheet is passed through unchanged.
     */
    override fun getVisibilitySettings(unitId: Long, fileTimestamp: String, showSheet: Boolean) {
        val settings = getVideoFilesCameraVisibilitySettings.getUnitStreamsSettings(unitId, fileTimestamp)
        listenUnitLocation.withParams(unitId, true).execute {
            it.fold({}, {
                val unit = getVideoUnitForMap.getUnit()?.toUnitModel()
                runOnView { view ->
                    if (unit != null) {
                        settings?.let { view.showStreamsSettings(it, showSheet) }
                    }
                }
            })
        }
    }

    override fun saveStreamSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        saveVideoFilesVisibilitySettings.saveUnitStreamsSettings(unitId, fileTimestamp, settings)
    }

    override fun loadLocations(unitId: Long, from: Long, to: Long) {
        // Runs the use case with unitId and the from/to range and ignores its result.
        loadUnitLocations.withParams(unitId, from, to).execute { }
    }

    override fun navigateToFiles(videoFilesModel: VideoFilesModel, unit: UnitModel, active: Boolean, selectedIndex: Int,  restored: Boolean) {
        navigator.openVideoFiles(videoFilesModel, unit, active, selectedIndex, restored)
    }

    /**
     * Requires a map unit. It is shown only when a position was found: if getPosition returns
     * null, location becomes null and the view is not updated.
     */
    override fun updatePosition(unitId: Long) {
        val unit = getVideoUnitForMap.getUnit()?.toUnitModel()!!
        val position = getPositionForFiles.getPosition(unitId)
        unit.location = position?.toGeoPoint()
        if (unit.location != null) {
            runOnView { view -> view.showUnit(unit) }
        }
    }

    override fun trackEvent(name: String) {
        // Each call posts one AnalyticsEvent built from the name and ignores the result.
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }
}
