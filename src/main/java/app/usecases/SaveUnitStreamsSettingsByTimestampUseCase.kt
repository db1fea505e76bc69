/*
 * Stores stream settings for a unit under a file timestamp string, the same two keys the
 * by-timestamp getter passes when reading.
 */
package app.usecases

import app.data.VideoStreamSettingsStore
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class SaveUnitStreamsSettingsByTimestampUseCase(private val settingsDataRepository: VideoStreamSettingsStore) {

    fun saveUnitStreamsSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        settingsDataRepository.saveStreamsSettings(unitId, fileTimestamp, settings)
    }
}
