/*
 * Use case for the repository's position lookup near a coordinate and time, within a radius; a
 * null result throws at the !!.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.result.UseCase

class PositionLoader(private val tracksRepository: TrackRepository) : UseCase<Unit>() {

    fun loadPosition(lat: Double, lng: Double, time: Int, radiusMeters: Int) =
        executeUseCase2 {
            tracksRepository.getPositionAt(lat, lng, time, radiusMeters)!!
        }
}
