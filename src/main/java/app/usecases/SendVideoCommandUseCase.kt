/*
 * Takes a unit, a time range and a command number. Its run first loads the unit's positions for
 * that range under the session's user name. It then calls TrackDataSource.fetchPage with the same
 * four values and returns that result via right.
 */
package app.usecases

import app.data.AppPreferences
import app.data.TrackDataSource
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class SendVideoCommandUseCase (
    private val commandRepository: TrackDataSource,
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppPreferences
) : UseCase<Any>() {
    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var command: Int? = null

    override suspend fun run(): Either<ApiError, Any> {
        val userName = sessionRepository.userName
        // The positions result is not stored. If this call throws, fetchPage is never reached.
        itemRepository.getUnitPositions(userName, unitId!!, startTime!!, endTime!!)
        val videoFiles = commandRepository.fetchPage(unitId!!, startTime!!, endTime!!, command!!)
        return right(videoFiles)
    }

    fun withParams(
        unitId: Long,
        startTime: Long,
        endTime: Long,
        command: Int
    ): SendVideoCommandUseCase {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        this.command = command
        return this
    }
}
