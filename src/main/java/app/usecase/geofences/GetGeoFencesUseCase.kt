/*
 * Reads the account's geofences from the geofence repository and hands the list back as the
 * result.
 */
package app.usecase.geofences

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

/**
 * The account's geofences.
 */
class GetGeoFencesUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFenceDomainEntity>>() {

    /**
     * The list passes on as the repository gives it; an exception from the repository is not
     * caught here.
     */
    override suspend fun run(): Either<ApiError, List<GeoFenceDomainEntity>> =
        right(geoFenceRepository.getGeoFences())
}
