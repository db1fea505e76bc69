package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Deletes one geofence on the server and from the stored list: `deleteGeoFence(resourceId, id)
 * .execute { }`.
 */
class DeleteGeoFenceUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val resourceId: Long = 0L,
    private val geoFenceId: Long = 0L
) : UseCase<Unit>() {

    operator fun invoke(resourceId: Long, geoFenceId: Long) =
        DeleteGeoFenceUseCase(geoFenceRepository, resourceId, geoFenceId)

    override suspend fun run(): Either<ApiError, Unit> {
        geoFenceRepository.deleteGeoFence(resourceId, geoFenceId)
        return right(Unit)
    }
}
