/*
 * Declares the remote calls used by CommandManager, each sent with a session id. executeCommand
 * may throw ApiException2.
 */
package app.command2

import app.api.ApiException2
import com.jalberix.bravaro.data.repository.command.CommandTemplateData

interface CommandRemote {
    @Throws(ApiException2::class)
    fun executeCommand(trackIds: LongArray, text: String, actionType: String, sid: String)

    fun sendCommandMessage(id: Long, namespace: String, name: String, messageParams: String, sid: String)

    /**
     * Callers read the result by position, one inner list per entry of unitIds.
     */
    fun fetchUnitCommandNames(unitIds: LongArray, sid: String): List<List<String>>

    fun fetchCommandTemplates(id: Long, sid: String): List<CommandTemplateData>
}
