/*
 * Reads a unit's stream settings stored under a file timestamp string and passes on the store's
 * nullable result.
 */
package app.usecases

import app.data.VideoStreamSettingsStore
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class GetUnitStreamsSettingsByTimestampUseCase(private val settingsDataRepository: VideoStreamSettingsStore) {
    fun getUnitStreamsSettings(unitId: Long, fileTimestamp: String): UnitStreamsSettings? {
        return settingsDataRepository.getStreamsSettings(unitId, fileTimestamp)
    }
}
