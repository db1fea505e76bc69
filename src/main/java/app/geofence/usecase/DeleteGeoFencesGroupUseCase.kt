/*
 * Deletes one geofence group in three steps: the server call using the session's sid, the local
 * removal, then a GEOFENCES_GROUPS_UPDATED event. invoke builds a configured instance that shares
 * the injected dependencies.
 */
package app.geofence.usecase

import app.error.ApiError
import app.event.EventPublisher
import app.event.EventType
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceService
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * Deletes one geofence group on the server and from the stored groups (its geofences stay):
 * `deleteGroup(resourceId, groupId).execute { }`; published as GEOFENCES_GROUPS_UPDATED.
 */
class DeleteGeoFencesGroupUseCase(
    private val geoFenceRemote: GeoFenceRemoteSource,
    private val geoFenceLocal: GeoFenceService,
    private val session: SessionLocal,
    private val eventPublisher: EventPublisher,
    private val resourceId: Long = 0L,
    private val groupId: Long = 0L
) : UseCase<Unit>() {

    operator fun invoke(resourceId: Long, groupId: Long) =
        DeleteGeoFencesGroupUseCase(geoFenceRemote, geoFenceLocal, session, eventPublisher, resourceId, groupId)

    override suspend fun run(): Either<ApiError, Unit> {
        // Runs first, so if it throws, the store and listeners are left unchanged.
        geoFenceRemote.deleteGeoFencesGroup(resourceId, groupId, session.sid())
        // Removes only the group; its geofences and their details stay stored.
        geoFenceLocal.removeGeoFenceGroup(resourceId, groupId)
        eventPublisher.publish(EventType.GEOFENCES_GROUPS_UPDATED)
        return right(Unit)
    }
}
