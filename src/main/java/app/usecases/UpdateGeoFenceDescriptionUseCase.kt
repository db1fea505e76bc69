/*
 * Changes a geofence's description. The parameter execute stores the target and the text, and
 * subscribe starts the work. run reads the full geofence details, rebuilds them with the new
 * description and sends them to the repository as an update.
 */
package app.usecases

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

/**
 * Loads the geofence with its points and sends it back with the new description.
 */
class UpdateGeoFenceDescriptionUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {
    private var resourceId = 0L
    private var geoFenceId = 0L
    private var description = ""

    /**
     * Call this before subscribe, because run reads these fields.
     */
    fun execute(resourceId: Long, geoFenceId: Long, description: String): UpdateGeoFenceDescriptionUseCase {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.description = description
        return this
    }

    /**
     * Passes onResult to the inherited execute overload that takes a callback.
     */
    fun subscribe(onResult: (Either<ApiError, GeoFenceDomainEntity>) -> Unit) = execute(onResult)

    override suspend fun run(): Either<ApiError, GeoFenceDomainEntity> {
        // The geofence has to be found, since a null result makes !! throw NullPointerException
        // out of run.
        val details = geoFenceRepository.getGeoFenceDetails(resourceId, geoFenceId, true)!!
        // Every constructor argument comes from details except description, so the name, colour,
        // area, zooms, perimeter and group links go back unchanged.
        val updated = GeoFenceDetails(
            details.resourceId, details.geoFenceId, details.name, details.color, details.area,
            details.minVisibleZoom, details.maxVisibleZoom, details.perimeter, description,
            details.groupsForThisGeofence
        ).also {
            // These values are set after construction, so the update keeps the stored points,
            // type, flags, wParam, icon and measure.
            it.points = details.points
            it.type = details.type
            it.flags = details.flags
            it.wParam = details.wParam
            it.icon = details.icon
            it.measure = details.measure
        }
        return right(geoFenceRepository.updateGeoFence(updated))
    }
}
