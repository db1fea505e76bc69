/*
 * Use case that resets the track repository and returns right(Unit); this method builds no error
 * value of its own.
 */
package app.tracks.usecase

import app.data.TrackRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class ClearTracksTask(private val tracksRepository: TrackRepository) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> {
        tracksRepository.reset()
        return right(Unit)
    }
}
