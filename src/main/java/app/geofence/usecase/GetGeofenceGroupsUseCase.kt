/*
 * Holds a repository and an optional resource id. invoke returns a configured copy, and that
 * copy's run wraps the repository's groups as a success value.
 */
package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * The stored geofence groups of one resource (all resources for null):
 * `getGeofenceGroups(resourceId).execute { }`.
 */
class GetGeofenceGroupsUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val resourceId: Long? = null
) : UseCase<List<GeoFencesGroup>>() {

    /**
     * Each call builds a new instance, so the injected one stays unconfigured and separate
     * requests never share a resource id.
     */
    operator fun invoke(resourceId: Long?) = GetGeofenceGroupsUseCase(geoFenceRepository, resourceId)

    /**
     * This method never builds a left; the repository's list is always returned as right.
     */
    override suspend fun run(): Either<ApiError, List<GeoFencesGroup>> =
        right(geoFenceRepository.getGeoFencesGroups(resourceId))
}
