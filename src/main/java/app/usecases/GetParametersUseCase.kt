/*
 * Sets the repository's selected unit and then fetches that unit's parameters. When useSelection
 * is true (the default), it selects unitId and passes true. Otherwise it clears the selection with
 * null and passes false.
 */
package app.usecases

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class GetParametersUseCase (
    private val itemRepository: UnitRepository
) : UseCase<Any>() {
    private var unitId: Long? = null
    private var useSelection: Boolean = true

    override suspend fun run(): Either<ApiError, Any> {
        // In this branch selectUnit runs before unitId!!. If withParams was never called,
        // selectUnit receives null, and only afterwards does the unwrap throw.
        val parameters = if(useSelection) {
            itemRepository.selectUnit(unitId)
            itemRepository.getParameters(listOf(unitId!!), true)
        } else {
            itemRepository.selectUnit(null)
            itemRepository.getParameters(listOf(unitId!!), false)
        }

        return right(parameters)
    }

    fun withParams(unitId: Long, useSelection: Boolean): GetParametersUseCase {
        this.unitId = unitId
        this.useSelection = useSelection
        return this
    }
}
