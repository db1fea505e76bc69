package interactor

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import app.session.SessionLocal

/**
 * Which resources' geofences the user may create, edit and delete, by resource id: every
 * resource that holds geofences or groups, and the account's own resource. Only the account's
 * own resource is editable; geofences of other resources are shown read-only.
 */
class CanCrudGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
    private val session: SessionLocal
) : UseCase<Map<Long, Boolean>>() {

    override suspend fun run(): Either<ApiError, Map<Long, Boolean>> {
        val accountId = session.accountId()
        val resourceIds = (listOf(accountId) +
            geoFenceRepository.getGeoFences().map { it.resourceId } +
            geoFenceRepository.getGeoFencesGroups().map { it.resourceId }).distinct()
        return right(resourceIds.associateWith { it == accountId })
    }
}
