/*
 * Wraps one repository update as a use case. invoke yields a copy that holds the details to send,
 * and run returns the entity the repository gives back.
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
 * Sends a changed geofence to the server and stores the result: `updateGeoFence(details).execute { }`.
 */
class UpdateGeoFenceUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val details: GeoFenceDetails? = null
) : UseCase<GeoFenceDomainEntity>() {

    /**
     * Run only the copy returned here, because the injected instance has null details.
     */
    operator fun invoke(details: GeoFenceDetails) = UpdateGeoFenceUseCase(geoFenceRepository, details)

    /**
     * details!! throws on an instance built without details. The success value is the repository's
     * returned entity, not the input.
     */
    override suspend fun run(): Either<ApiError, GeoFenceDomainEntity> =
        right(geoFenceRepository.updateGeoFence(details!!))
}
