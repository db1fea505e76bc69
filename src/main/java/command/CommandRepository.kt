package command

import app.command2.CommandRemote
import app.commands.CommandApi
import app.commands.CommandApiClient
import app.remote.BravaroResultMapper
import batch.BatchApi
import com.jalberix.bravaro.data.repository.command.CommandTemplateData
import network.UrlHelper

/**
 * The server's command calls: running a command on units (one batch), sending a command message
 * to a unit, and the command templates of units.
 */
class CommandRepository(
    private val commandApi: CommandApi,
    private val urlHelper: UrlHelper,
    private val batchApi: BatchApi
) : BravaroResultMapper(), CommandRemote {

    /** Runs the command named text with the parameters actionType on each unit of trackIds. */
    override fun executeCommand(trackIds: LongArray, text: String, actionType: String, sid: String) {
        val response = unwrapResult(batchApi.execute(urlHelper.baseUrl(), commandApi.execCommandOnUnits(trackIds, text, actionType), sid))
        response.results.orEmpty().forEach { unwrapResult(it) }
    }

    override fun sendCommandMessage(id: Long, namespace: String, name: String, messageParams: String, sid: String) {
        val params = CommandApiClient.commandParams(id, namespace, name, messageParams)
        unwrapResult(commandApi.sendCommand(urlHelper.baseUrl(), params.toString(), sid))
    }

    /** The names of each unit's commands, in the order of unitIds. */
    override fun fetchUnitCommandNames(unitIds: LongArray, sid: String): List<List<String>> =
        unitIds.map { id -> fetchCommandTemplates(id, sid).mapNotNull { it.name } }

    override fun fetchCommandTemplates(id: Long, sid: String): List<CommandTemplateData> {
        val params = CommandApiClient.hwCommandsParams(id)
        return unwrapResult(commandApi.fetchHwCommands(urlHelper.baseUrl(), params.toString(), sid)).map {
            CommandTemplateData(it.type.orEmpty(), it.name, it.linkType, it.param, it.accessLevel)
        }
    }
}
