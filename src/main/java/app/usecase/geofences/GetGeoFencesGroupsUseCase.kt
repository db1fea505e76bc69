/*
 * Reads the account's geofence groups from the geofence repository and hands the list back as the
 * result.
 */
package app.usecase.geofences

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * The account's geofence groups.
 */
class GetGeoFencesGroupsUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {

    /**
     * The list passes on as the repository gives it; an exception from the repository is not
     * caught here.
     */
    override suspend fun run(): Either<ApiError, List<GeoFencesGroup>> =
        right(geoFenceRepository.getGeoFencesGroups())
}
