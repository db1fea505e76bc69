/*
 * Shows or hides one stored geofence in the stored list. invoke builds a configured instance from
 * the injected one, and run checks that the pair exists, rewrites the list and then notifies
 * listeners.
 */
package app.geofence.usecase

import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.geofence.GeoFenceService
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right

/**
 * Shows or hides one geofence on the map: `changeGeoFenceVisibility(resourceId, id, visible)
 * .execute { }`. A geofence that is not stored gives NoData; a change is published as
 * ZONE_VISIBILITY_UPDATE.
 */
class ChangeGeoFenceVisibilityUseCase(
    private val geoFenceLocal: GeoFenceService,
    private val eventPublisher: EventPublisher,
    private val resourceId: Long = 0L,
    private val geoFenceId: Long = 0L,
    private val visible: Boolean = true
) : UseCase<Unit>() {

    /**
     * The injected instance holds defaults (0, 0, true); invoke returns a new one that shares its
     * dependencies.
     */
    operator fun invoke(resourceId: Long, geoFenceId: Long, visible: Boolean) =
        ChangeGeoFenceVisibilityUseCase(geoFenceLocal, eventPublisher, resourceId, geoFenceId, visible)

    override suspend fun run(): Either<ApiError, Unit> {
        val geoFences = geoFenceLocal.getGeoFences()
        // Returns NoData before any write or event.
        if (geoFences.none { it.resourceId == resourceId && it.geoFenceId == geoFenceId }) {
            return left(ApiError.NoData)
        }
        // Replaces the whole list with one copied entry; the loaded details are untouched.
        geoFenceLocal.replaceGeoFences(geoFences.map {
            if (it.resourceId == resourceId && it.geoFenceId == geoFenceId) it.copy(isVisible = visible) else it
        })
        // Published after the store changes, so listeners read the new state.
        eventPublisher.publish(EventType.ZONE_VISIBILITY_UPDATE)
        return right(Unit)
    }
}
