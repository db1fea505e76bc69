/*
 * Changes a geofence group's description. execute stores the target and the text, subscribe starts
 * the work, and run loads the stored group and sends a copy of it with the new text.
 */
package app.usecases

import app.data.GeoFenceRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * Sends the stored group back with the new description.
 */
class UpdateGeoFencesGroupDescriptionUseCase(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFencesGroup>() {
    private var resourceId = 0L
    private var groupId = 0L
    private var description = ""

    fun execute(resourceId: Long, groupId: Long, description: String): UpdateGeoFencesGroupDescriptionUseCase {
        this.resourceId = resourceId
        this.groupId = groupId
        this.description = description
        return this
    }

    /**
     * Passes onResult to the inherited callback execute, so the parameter execute has to be called
     * first.
     */
    fun subscribe(onResult: (Either<ApiError, GeoFencesGroup>) -> Unit) = execute(onResult)

    override suspend fun run(): Either<ApiError, GeoFencesGroup> {
        // The repository takes groupId before resourceId, the reverse of this class's execute. A
        // null group makes !! throw NullPointerException.
        val group = geoFenceRepository.getGeoFencesGroup(groupId, resourceId)!!
        // copy keeps every other field of the stored group.
        return right(geoFenceRepository.updateGroup(group.copy(description = description)))
    }
}
