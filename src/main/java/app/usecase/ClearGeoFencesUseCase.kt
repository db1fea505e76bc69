/*
 * Clears the geofences the repository holds and reports success; an exception thrown by the
 * repository is not caught here.
 */
package app.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Drops the geofences held for the map.
 */
class ClearGeoFencesUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    override suspend fun run(): Either<ApiError, Unit> = right(geoFenceRepository.clearGeoFences())
}
