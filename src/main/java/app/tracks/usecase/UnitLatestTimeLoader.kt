/*
 * Use case that wraps getTrackStart for one unit; its result is passed on with no null check.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.result.UseCase

class UnitLatestTimeLoader(private val tracksRepository: TrackRepository) : UseCase<Unit>() {

    fun loadLatestTime(unitId: Long) =
        executeUseCase2 {
            tracksRepository.getTrackStart(unitId)
        }
}
