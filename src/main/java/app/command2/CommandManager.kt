/*
 * Serves commands for units by reading a local command store and calling a remote service, passing
 * the current session id from sessionLocal to each remote call. Command lookups go to the local
 * store. Name lists, template sets, command execution and timeline requests go to the remote.
 * Template sets are cached for one unit at a time, so repeated calls for the same unit skip the
 * network.
 */
package app.command2

import app.access.ReportHost
import app.api.ApiException2
import app.command.Command
import app.command.CommandTemplate2
import app.command.isBuiltIn
import app.data.TrackDataSource
import app.mapper.toCommand
import app.mapper.toCommands
import app.mapper.toTemplate
import app.session.SessionLocal
import com.google.gson.JsonObject

class CommandManager(
    private val remote: CommandRemote,
    private val local: CommandStore,
    private val sessionLocal: SessionLocal
) : TrackDataSource {

    /**
     * Holds only the last unit id and its templates, so asking for another unit replaces it. An
     * empty result is never stored, so it is fetched again next time.
     */
    private var cachedTemplates: Pair<Long, Set<CommandTemplate2>>? = null

    override fun getTracks(itemId: Long, accessFlag: Long): List<Command> {
        val commands = local.getCommands(itemId).toCommands()
        return commands.filter {
            // Each of the four checks must pass. For example, access 0b0101 with accessFlag 0b0111
            // passes the bit test because 0b0111 and 0b0101 is 0b0101. The same access with
            // accessFlag 0b0011 fails it.
            it.access.hasFlags(accessFlag) && accessFlag.hasExecuteCommandsFlag() && isBuiltIn(it.commandType) && !it.name.contains("__app__")
        }
    }

    override fun fetchPage(id: Long, begTime: Long, endTime: Long, limit: Int) {
        val jsonParams = JsonObject().apply {
            addProperty("start_time", begTime)
            addProperty("end_time", endTime)
            addProperty("cha_ns", limit)
        }
        // The time window and limit travel as a JSON string under the keys start_time, end_time
        // and cha_ns.
        remote.sendCommandMessage(id, "_vt", "_video_timeline", jsonParams.toString(), sessionLocal.sid())
    }

    override fun getTextsByUnit(unitIds: LongArray): Map<Long, List<String>> {
        val commands = remote.fetchUnitCommandNames(unitIds, sessionLocal.sid())
        val result = LinkedHashMap<Long, List<String>>()
        // Pairs each id with the remote list at the same position, so the remote must return one
        // list per id, in order. A shorter list makes the indexing throw. A repeated id keeps its
        // first map position and takes its last list.
        unitIds.forEachIndexed { index, unitId ->
            result[unitId] = commands[index]
        }
        return result
    }

    override fun getItem(unitId: Long, commandName: String): Command {
        val commands = local.getCommands(unitId)
        // Takes the first command with a matching name. If none matches, the non-null assertion
        // throws.
        return commands.find { it.name == commandName }!!.toCommand()
    }

    @Throws(ApiException2::class)
    override fun exportData(unitId: LongArray, commandName: String, params: String) {
        // The command name goes to the remote's text parameter and params goes to its actionType
        // parameter.
        return remote.executeCommand(unitId, commandName, params, sessionLocal.sid())
    }

    override fun getIds(unitId: Long): Set<CommandTemplate2> {
        cachedTemplates?.let {
            // The cache is used only when the cached id equals this unitId.
            if (unitId == it.first) {
                return it.second
            }
        }

        val commands = remote.fetchCommandTemplates(unitId, sessionLocal.sid())
        val result = commands.map { it.toTemplate() }.toSet()

        if (result.isNotEmpty()) {
            cachedTemplates = unitId to result
        }

        return result
    }

    // True when every bit of this value is also set in flag.
    private fun Long.hasFlags(flag: Long): Boolean {
        return flag and this == this
    }

    private fun Long.hasExecuteCommandsFlag(): Boolean {
        val executeCommandFlag = ReportHost.EXECUTE_COMMANDS.flag
        // Masks this value with the execute flag and compares the result to the flag. For example,
        // flag 0b100 and this 0b110 give 0b100, which is true, while this 0b010 gives 0, which is
        // false.
        return executeCommandFlag == this and executeCommandFlag
    }
}
