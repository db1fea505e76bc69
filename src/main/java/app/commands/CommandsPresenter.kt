/*
 * Connects the send-command screen to its two use cases and turns their Either results into plain
 * callbacks. loadCommands sends a Left to onError and a Right to onLoaded. send reduces the
 * outcome to true only for Either.Right.
 */
package app.commands

import app.command.Command
import app.command.GetAvailableCommandsUseCase
import app.command.SendCommandUseCase
import app.error.ApiError
import app.result.Either

/**
 * The send-command screen's work: the commands the units offer, and sending one to them.
 */
class CommandsPresenter(
    private val getAvailableCommands: GetAvailableCommandsUseCase,
    private val sendCommand: SendCommandUseCase,
) {
    fun loadCommands(unitIds: LongArray, onLoaded: (List<Command>) -> Unit, onError: (ApiError) -> Unit) {
        getAvailableCommands.configure(unitIds).execute { result -> result.fold(onError, onLoaded) }
    }

    fun send(unitIds: LongArray, command: Command, onDone: (Boolean) -> Unit) {
        sendCommand.configure(unitIds, command.name, command.params).execute { result -> onDone(result is Either.Right) }
    }
}
