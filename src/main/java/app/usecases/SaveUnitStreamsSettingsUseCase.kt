/*
 * Writes a unit's stream settings to VideoStreamSettingsStore.putStreamsSettings, keyed by unit id
 * alone, with no timestamp.
 */
package app.usecases

import app.data.VideoStreamSettingsStore
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class SaveUnitStreamsSettingsUseCase(private val settingsDataRepository: VideoStreamSettingsStore) {
    fun saveUnitStreamsSettings(unitId: Long, settings: UnitStreamsSettings) {
        settingsDataRepository.putStreamsSettings(unitId, settings)
    }
}
