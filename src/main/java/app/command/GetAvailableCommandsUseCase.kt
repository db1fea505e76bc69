/*
 * Gathers the commands of every configured unit and merges them into one set. For each command it
 * records the units that lack it, attaches the template of matching type, and returns the list
 * sorted by name. Units the repository can't find, or with no access level, are skipped. If none
 * remain, the result is left(ApiError.NoCommands).
 */
package app.command

import app.data.TrackDataSource
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.UseCase
import app.result.left
import app.result.right
import app.result.sortedByName
import com.jalberix.bravaro.domain.entities.AppUnit

class GetAvailableCommandsUseCase(private val repository: TrackDataSource,
                                  private val itemRepository: UnitRepository
): UseCase<List<Command>>() {
    private var unitIds: LongArray? = null
    private var units: MutableMap<Long, AppUnit> = mutableMapOf()

    override suspend fun run(): Either<ApiError, List<Command>> {
        unitIds?.forEach {
            val unit = itemRepository.getUnit(it) ?: return@forEach
            units[it] = unit
        }
        val commandMap = HashMap<Long, List<Command>>()
        val templates = mutableSetOf<CommandTemplate2>()

        units.values.forEach {
            // Units without an access level contribute neither commands nor templates.
            if (it.userAccessLevel == null) return@forEach
            val list = repository.getTracks(it.id, it.userAccessLevel)
            templates.addAll(repository.getIds(it.id))
            commandMap[it.id] = list
        }
        if(commandMap.isNotEmpty()) {
            // Equal commands of several units are kept once
            val commands = commandMap.values.flatten().toSet()

            // Pairs each merged command with the unit ids whose own list doesn't contain it; e.g.
            // units 1 and 2 where only unit 1 has command A give A to [2].
            val missingIds = commands.map { comm ->
                comm to commandMap.keys.filter { id ->
                    val list = commandMap[id]
                    list?.contains(comm) == false
                }
            }
            missingIds.forEach { (comm, ids) ->
                ids.forEach { id ->
                    units[id]?.let { comm.notAvailableFor.add(it) }
                }
            }

            commands.forEach { comm ->
                comm.template = templates.firstOrNull { it.type == comm.commandType }
            }

            // Drops commands whose params are empty while their template has a field of type file;
            // commands with no template are kept.
            val list = commands
                .filter { command ->
                    val emptyCommand = command.template?.let { t ->
                        command.params.isEmpty() && t.fields.map { it.type }.contains("file")
                    } ?: false

                    !emptyCommand
                }
            return right(list.sortedByName())
        } else return left(ApiError.NoCommands)
    }

    fun configure(unitIds: LongArray): GetAvailableCommandsUseCase {
        this.unitIds = unitIds
        return this
    }
}
