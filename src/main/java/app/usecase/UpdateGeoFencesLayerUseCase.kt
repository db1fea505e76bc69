/*
 * Refreshes the geofence data behind the map layer and reports success once the refresh call
 * returns.
 */
package app.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

/**
 * Reloads the geofences the map layer draws.
 */
class UpdateGeoFencesLayerUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    /**
     * refreshGeoFences yields Unit, which is wrapped straight into the result.
     */
    override suspend fun run(): Either<ApiError, Unit> = right(geoFenceRepository.refreshGeoFences())
}
