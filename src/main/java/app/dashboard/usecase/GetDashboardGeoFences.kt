package app.dashboard.usecase

import app.data.GeoFenceRepository
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

/**
 * The geofences that hold units, each with the units (and their states) inside it. Units without
 * a known state are left out.
 */
class GetDashboardGeoFences(
    private val unitRepository: UnitRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>() {

    override suspend fun run(): Either<ApiError, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>> {
        val units = unitRepository.getUnits(true).mapNotNull { unit ->
            unitRepository.getUnitState(unit.id)?.let { unit to it }
        }
        return right(geoFenceRepository.groupByGeoFence(units, emptyList()))
    }
}
