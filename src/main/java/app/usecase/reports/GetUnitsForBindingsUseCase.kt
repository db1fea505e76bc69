/*
 * Turns a template's unit and group bindings into unit objects, in binding order and without
 * repeats.
 */
package app.usecase.reports

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit

/**
 * The units a template is bound to: those bound directly, then the units of the bound groups:
 * `getUnitsForBindings.set(unitIds, groupIds).execute { }`.
 */
class GetUnitsForBindingsUseCase(
    private val unitRepository: UnitRepository
) : UseCase<List<AppUnit>>() {
    /**
     * Null here means no direct bindings, and run reads it as an empty list.
     */
    private var unitIds: List<Long>? = null
    private var groupIds: List<Long>? = null

    /**
     * Replaces both lists on this instance and returns it, so set has to come before execution.
     */
    fun set(unitIds: List<Long>?, groupIds: List<Long>?): GetUnitsForBindingsUseCase {
        this.unitIds = unitIds
        this.groupIds = groupIds
        return this
    }

    override suspend fun run(): Either<ApiError, List<AppUnit>> {
        val units = unitRepository.allUnits
        val groupUnitIds = unitRepository.groups.filter { groupIds.orEmpty().contains(it.id) }.flatMap { it.unitIds }
        // Direct ids come first, and distinct keeps the first of any repeat: unitIds [3, 1] and a
        // bound group holding [1, 5] give [3, 1, 5].
        val ids = (unitIds.orEmpty() + groupUnitIds).distinct()
        // An id with no unit among allUnits is dropped.
        return right(ids.mapNotNull { id -> units.find { it.id == id } })
    }
}
