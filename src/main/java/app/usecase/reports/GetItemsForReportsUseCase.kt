/*
 * Gathers in one call the four lists a report can be built for. Units and unit groups come from
 * the unit repository, and geofences and geofence groups come from the geofence repository.
 */
package app.usecase.reports

import app.data.GeoFenceRepository
import app.data.UnitRepository
import app.error.ApiError
import app.mapper.toGroupInfo
import app.model.GroupModel
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * Everything a report can be built for: units, unit groups, geofences and geofence groups.
 */
class GetItemsForReportsUseCase(
    private val unitRepository: UnitRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GetItemsForReportsUseCase.ReportItems>() {

    /**
     * A plain holder for the four lists, without the equality or copy of a data class.
     */
    class ReportItems(
        val units: List<AppUnit>,
        val groups: List<GroupModel>,
        val geoFenceDomainEntities: List<GeoFenceDomainEntity>,
        val geoFencesGroup: List<GeoFencesGroup>
    )

    /**
     * The reads run in order, units first. Unit groups are turned into GroupModel with
     * toGroupInfo, and the other lists pass on unchanged.
     */
    override suspend fun run(): Either<ApiError, ReportItems> = right(
        ReportItems(
            unitRepository.allUnits,
            unitRepository.groups.map { it.toGroupInfo() },
            geoFenceRepository.getGeoFences(),
            geoFenceRepository.getGeoFencesGroups()
        )
    )
}
