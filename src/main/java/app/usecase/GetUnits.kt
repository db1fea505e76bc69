package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

/** The monitoring list's units, each with its last known state (units with no state yet are left out). */
class GetUnits(private val unitRepository: UnitRepository) : UseCase<Map<AppUnit, UnitState>>() {
    override suspend fun run(): Either<ApiError, Map<AppUnit, UnitState>> {
        val states = unitRepository.unitStates
        return right(unitRepository.getUnits(false).mapNotNull { unit -> states[unit.id]?.let { unit to it } }.toMap())
    }
}
