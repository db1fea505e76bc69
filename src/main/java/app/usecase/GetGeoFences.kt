package app.usecase

import app.geofence.GeoFenceService
import com.jalberix.bravaro.domain.entities.GeoFence
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The stored geofences a position lies in, as one emission: a failed lookup is emitted as a failure.
 */
class GetGeoFences(private val geoFenceLocal: GeoFenceService) {

    operator fun invoke(position: Position): Flow<Result<List<GeoFence>>> = flow {
        emit(runCatching {
            geoFenceLocal.findGeoFencesAt(position.longitude, position.latitude)
                .map { GeoFence(it.name.orEmpty(), it.color) }
        })
    }.flowOn(Dispatchers.IO)
}
