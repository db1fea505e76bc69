package app.geofence.usecase

import app.error.ApiError
import app.geofence.GeoFenceService
import app.result.Either
import app.result.UseCase
import app.result.right
import model.GeoFence2

/**
 * The geofences as the list page shows them, by name: each with its bounds and whether it is
 * shown on the map.
 */
class GetGeoFenceListUseCase(private val geoFenceLocal: GeoFenceService) : UseCase<List<GeoFence2>>() {

    override suspend fun run(): Either<ApiError, List<GeoFence2>> =
        right(geoFenceLocal.getGeoFences()
            .map {
                GeoFence2(
                    id = it.geoFenceId,
                    resourceId = it.resourceId,
                    name = it.name,
                    description = it.description,
                    icon = it.icon,
                    type = it.type,
                    isVisible = it.isVisible,
                    minX = it.minX,
                    minY = it.minY,
                    maxX = it.maxX,
                    maxY = it.maxY
                )
            }
            .sortedBy { it.name.lowercase() })
}
