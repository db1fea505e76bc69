/*
 * Sends a named command with its parameter string to the configured units through exportData and
 * wraps the result in right. configure must be called first, because run reads all three fields
 * with !!.
 */
package app.command

import app.api.ApiException2
import app.data.TrackDataSource
import app.result.UseCase
import app.result.right

class SendCommandUseCase(private val repository: TrackDataSource): UseCase<Unit>() {
    private var unitIds: LongArray? = null
    private var commandParams: String? = null
    private var commandName: String? = null

    @Throws(ApiException2::class)
    override suspend fun run() = right(repository.exportData(unitIds!!, commandName!!, commandParams!!))

    fun configure(unitId: LongArray, commandName: String, commandParams: String): SendCommandUseCase {
        this.unitIds = unitId
        this.commandParams = commandParams
        this.commandName = commandName
        return this
    }
}
