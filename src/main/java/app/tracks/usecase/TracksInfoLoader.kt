/*
 * Use case that fetches track info for a unit, session and session type; a null result throws at
 * the !!.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.result.UseCase

class TracksInfoLoader(private val tracksRepository: TrackRepository): UseCase<Unit>() {

    fun loadTracksInfo(unitId: Long, sessionId: Long, sessionType: Long) =
        executeUseCase2 {
            tracksRepository.getTracksInfo(unitId, sessionId, sessionType)!!
        }
}
