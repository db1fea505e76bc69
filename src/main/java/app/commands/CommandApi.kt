/*
 * Declares the remote command operations: three calls that post directly to a server and return a
 * Result, and two that only build BatchRequest entries, one per unit id.
 */
package app.commands

import app.remote.Result
import batch.BatchRequest
import com.jalberix.bravaro.remote.commands.CommandTemplate

interface CommandApi {
    fun sendCommand(endpoint: String, paramsJson: String, sid: String): Result<Unit>
    fun fetchHwCommands(endpoint: String, paramsJson: String, sid: String): Result<List<CommandTemplate>>
    fun execCommand(endpoint: String, paramsJson: String, sid: String): Result<Unit>
    fun execCommandOnUnits(
        itemId: LongArray,
        commandName: String,
        params: String
    ): BatchRequest

    fun requestHwCommands(itemId: LongArray): BatchRequest
}
