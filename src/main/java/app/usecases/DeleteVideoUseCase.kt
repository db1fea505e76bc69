/*
 * Configured through withParams with a unit id and a start and end time. Its run reads the
 * session's user name, calls UnitRepository.getUnitPositions for that unit and range, and returns
 * Unit via right.
 */
package app.usecases

import app.data.AppPreferences
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class DeleteVideoUseCase (
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppPreferences
) : UseCase<Any>() {
    /**
     * These stay null until withParams is called, and run unwraps them with !!, so running it
     * unconfigured throws NullPointerException.
     */
    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null

    override suspend fun run(): Either<ApiError, Any> {
        val userName = sessionRepository.userName
        itemRepository.getUnitPositions(userName, unitId!!, startTime!!, endTime!!)
        return right(Unit)
    }

    fun withParams(
        unitId: Long,
        startTime: Long,
        endTime: Long
    ): DeleteVideoUseCase {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        return this
    }
}
