package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.UnitState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** The unit groups, each with its units and their last known states (units with no state are left out). */
class GetGroupedUnitsWithState(private val unitRepository: UnitRepository) {
    fun execute(): Flow<Either<ApiError, Map<Group, Map<AppUnit, UnitState>>>> = flow {
        val states = unitRepository.unitStates
        emit(right(unitRepository.getUnitsByGroup(false).mapValues { (_, units) ->
            units.mapNotNull { unit -> states[unit.id]?.let { unit to it } }.toMap()
        }))
    }.flowOn(Dispatchers.IO)
}
