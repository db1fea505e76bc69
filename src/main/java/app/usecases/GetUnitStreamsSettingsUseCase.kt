/*
 * Reads a unit's stream settings, with no timestamp key, and passes on the store's nullable
 * result.
 */
package app.usecases

import app.data.VideoStreamSettingsStore
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

class GetUnitStreamsSettingsUseCase(private val settingsDataRepository: VideoStreamSettingsStore) {
    fun getUnitStreamsSettings(unitId: Long): UnitStreamsSettings? {
        return settingsDataRepository.getUnitStreams(unitId)
    }
}
