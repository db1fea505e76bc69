/*
 * The injected instance serves as a template. invoke copies its repository into a new instance
 * that carries the resource id, the geofence id and the points flag. run turns a null answer from
 * the repository into a failure.
 */
package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails

/**
 * One geofence's details: `loadGeoFenceDetails(resourceId, id, withPoints).execute { }`. Details
 * the server does not give are NoData.
 */
class LoadGeoFenceDetailsUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val resourceId: Long = 0L,
    private val geoFenceId: Long = 0L,
    private val withPoints: Boolean = false
) : UseCase<GeoFenceDetails>() {

    /**
     * withPoints reaches the repository unchanged; the list page's presenter asks with false.
     */
    operator fun invoke(resourceId: Long, geoFenceId: Long, withPoints: Boolean) =
        LoadGeoFenceDetailsUseCase(geoFenceRepository, resourceId, geoFenceId, withPoints)

    /**
     * A non-null details object becomes right and null becomes left(ApiError.NoData), so a missing
     * geofence lands in the caller's error branch.
     */
    override suspend fun run(): Either<ApiError, GeoFenceDetails> =
        geoFenceRepository.getGeoFenceDetails(resourceId, geoFenceId, withPoints)
            ?.let { right(it) } ?: left(ApiError.NoData)
}
