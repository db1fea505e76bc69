/*
 * Loads one named command for a unit and attaches the template whose type matches the command's
 * type. configure must be called first, since run reads unitIds and commandName with !!, and only
 * the first unit id is used.
 */
package app.command

import app.data.TrackDataSource
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.right
import com.jalberix.bravaro.domain.entities.AppUnit

class CreateCommandUseCase(private val repository: TrackDataSource,
                           private val itemRepository: UnitRepository
): UseCase<Command>() {
    private var unitIds: LongArray? = null
    private var commandName: String? = null

    private lateinit var unit: AppUnit

    override suspend fun run(): Either<ApiError, Command> {
        // An empty array makes first() throw.
        val unitId = unitIds!!.first()
        unit = itemRepository.getUnit(unitId)!!
        val command = repository.getItem(unitId, commandName!!)
        val templates = repository.getIds(unitId)
        // Stays null when no template of that unit has the command's type.
        command.template = templates.firstOrNull { it.type == command.commandType }

        return right(command)
    }

    fun configure(unitId: LongArray, commandName: String): CreateCommandUseCase {
        unitIds = unitId
        this.commandName = commandName
        return this
    }
}
