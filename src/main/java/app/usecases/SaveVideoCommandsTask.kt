/*
 * Writes a unit's list of Int, Int, String triples through UnitRepository.setUnitMessages and
 * returns Unit via right. The unit id and list must be set by withParams before run, or the !!
 * unwraps throw.
 */
package app.usecases

import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right

class SaveVideoCommandsTask(
    private val itemRepository: UnitRepository
) : UseCase<Any>() {
    private var unitId: Long? = null
    private var commands: List<Triple<Int, Int, String>>? = null

    override suspend fun run(): Either<ApiError, Any> {
        itemRepository.setUnitMessages(unitId!!, commands!!)
        return right(Unit)
    }

    fun withParams(unitId: Long, commands: List<Triple<Int, Int, String>>): SaveVideoCommandsTask {
        this.unitId = unitId
        this.commands = commands
        return this
    }
}
