/*
 * Builds new circle geofence details for the session's account in invoke, and run sends them to
 * the repository's addGeoFence and returns the result as Right.
 */
package app.geofence.usecase

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * Creates a circle geofence around one point in the account's resource:
 * `createGeoFence(name, description, minZoom, maxZoom, color, point, groups).execute { }`.
 */
class CreateGeoFenceUseCase(
    private val geoFenceRepository: GeoFenceRepository,
    private val session: SessionLocal,
    private val details: GeoFenceDetails? = null
) : UseCase<GeoFenceDomainEntity>() {

    operator fun invoke(
        name: String,
        description: String,
        minZoom: Int,
        maxZoom: Int,
        color: Int,
        point: GeoFencePoint,
        groups: List<GeoFencesGroup>?
    ): CreateGeoFenceUseCase {
        // The account id and 0L fill the first two slots; the caller supplies name, colour, zooms,
        // description and groups.
        val details = GeoFenceDetails(session.accountId(), 0L, name, color, null, minZoom, maxZoom, null, description, groups)
        // Exactly one point, whose radius gives the circle's size.
        details.points = listOf(point)
        // Type 3 is the circle that the store tests by radius.
        details.type = CIRCLE
        return CreateGeoFenceUseCase(geoFenceRepository, session, details)
    }

    /**
     * Throws on an instance not built by invoke.
     */
    override suspend fun run(): Either<ApiError, GeoFenceDomainEntity> =
        right(geoFenceRepository.addGeoFence(details!!))

    private companion object {
        const val CIRCLE = 3
    }
}
