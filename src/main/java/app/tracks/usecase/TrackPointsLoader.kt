/*
 * Use case that finds a unit by id and asks the track repository for that unit's track points in a
 * session. The result comes out as a Flow of Either values.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import com.jalberix.bravaro.domain.entities.AppUnit
import kotlinx.coroutines.flow.Flow

class TrackPointsLoader(private val tracksRepository: TrackRepository, private val itemRepository: UnitRepository): UseCase<Unit>(){

    fun loadTrackPoints(unitId: Long, sessionId: Long, distanceMeasureForAddressString: String): Flow<Either<ApiError, List<TrackPoint>>> = executeUseCase2 {
        // If the repository does not know the unit id, getUnit returns null and the !! throws.
        val unit: AppUnit = itemRepository.getUnit(unitId)!!
        tracksRepository.getTrackPoints(unit, sessionId, distanceMeasureForAddressString)
    }
}
