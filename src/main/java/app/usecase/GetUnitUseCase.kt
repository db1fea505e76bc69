/*
 * withParams stores the unit id on this same instance and returns it. run looks up the unit, then
 * its state by the unit's id, and gives NoData when either one is missing.
 */
package app.usecase

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

/**
 * One unit with its last state: `getUnit.withParams(unitId).execute { }`. NoData when the unit or
 * its state is not known.
 */
class GetUnitUseCase(
    private val itemRepository: UnitRepository
) : UseCase<Pair<AppUnit, UnitState>>() {
    private var unitId: Long? = null

    override suspend fun run(): Either<ApiError, Pair<AppUnit, UnitState>> {
        // Calling run before withParams throws, because unitId is still null.
        val unit = itemRepository.getUnit(unitId!!) ?: return left(ApiError.NoData)
        val state = itemRepository.getUnitState(unit.id) ?: return left(ApiError.NoData)
        return right(Pair(unit, state))
    }

    /**
     * Changes this instance, so all callers sharing it see the latest id.
     */
    fun withParams(unitId: Long): GetUnitUseCase {
        this.unitId = unitId
        return this
    }
}
