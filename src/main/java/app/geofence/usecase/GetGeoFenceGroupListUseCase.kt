/*
 * Builds the groups page from the stored groups. It first gets the sorted geofence list from
 * GetGeoFenceListUseCase, then gives each group the geofences of its resource whose ids it lists,
 * and sorts the groups by name.
 */
package app.geofence.usecase

import app.error.ApiError
import app.geofence.GeoFenceService
import app.result.Either
import app.result.UseCase
import app.result.right
import ui.GeoFenceGroup

/**
 * The geofence groups as the groups page shows them, by name, each with its stored geofences
 * (as GetGeoFenceListUseCase gives them) in name order.
 */
class GetGeoFenceGroupListUseCase(
    private val geoFenceLocal: GeoFenceService,
    private val getGeoFenceList: GetGeoFenceListUseCase
) : UseCase<List<GeoFenceGroup>>() {

    override suspend fun run(): Either<ApiError, List<GeoFenceGroup>> {
        // A Left from the list is returned unchanged.
        val geoFences = when (val list = getGeoFenceList.run()) {
            is Either.Right -> list.r
            is Either.Left -> return list
        }
        return right(geoFenceLocal.getGroups()
            .map { group ->
                val ids = group.geoFences.orEmpty().toSet()
                GeoFenceGroup(
                    id = group.geoFencesGroupId,
                    resourceId = group.resourceId,
                    name = group.name,
                    description = group.description,
                    geoFences = geoFences.filter { it.resourceId == group.resourceId && it.id in ids }
                )
            }
            .sortedBy { it.name.lowercase() })
    }
}
