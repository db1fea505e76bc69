package usecase

import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import flags.SettingsFlags

/**
 * Stores the map settings that are given (null: keep the stored value):
 * `saveSettings.copy(mapType = 1).execute()`. unitLabels is the zoom-buttons switch. The map is
 * told to reload its settings unless showLabels is false.
 */
data class SaveSettings(
    private val sessionLocal: SessionLocal,
    private val eventPublisher: EventPublisher,
    val mapType: Int? = null,
    val showLabels: Boolean? = null,
    val settingsFlags: SettingsFlags? = null,
    val unitLabels: Boolean? = null
) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> {
        var settings = sessionLocal.settings
        mapType?.let { settings = settings.copy(currentMapLayer = it) }
        settingsFlags?.let {
            settings = settings.copy(
                isUseGoogleTraffic = it.traffic,
                isUseIcon = it.unitIcon,
                isUseUnitName = it.unitName,
                isUseDriverName = it.driverName,
                isClustering = it.groupUnits,
                isShowGeofences = it.geoFences,
                isUseUnitTrace = it.unitTrace
            )
        }
        unitLabels?.let { settings = settings.copy(isShowZoomButton = it) }
        sessionLocal.saveSettings(settings)
        if (showLabels != false) eventPublisher.publish(EventType.SETTINGS_UPDATE)
        return right(Unit)
    }
}
