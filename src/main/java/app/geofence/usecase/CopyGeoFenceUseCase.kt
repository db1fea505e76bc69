/*
 * invoke wraps the details in a new instance, and run hands them to the repository's saveGeoFence
 * and returns what it gives as Right.
 */
package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

/**
 * Creates a copy of a geofence on the server and stores it: `copyGeoFence(details).execute { }`.
 */
class CopyGeoFenceUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val details: GeoFenceDetails? = null
) : UseCase<GeoFenceDomainEntity>() {

    operator fun invoke(details: GeoFenceDetails) = CopyGeoFenceUseCase(geoFenceRepository, details)

    /**
     * Throws on an instance not built by invoke. Repository failures propagate, because no Left is
     * built here.
     */
    override suspend fun run(): Either<ApiError, GeoFenceDomainEntity> =
        right(geoFenceRepository.saveGeoFence(details!!))
}
