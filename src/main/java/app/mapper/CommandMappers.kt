/*
 * Converts stored command data into app commands, using empty strings and access level 0 for
 * missing fields, and turns template data into templates.
 */
package app.mapper

import app.command.Command
import app.command.CommandTemplate2
import com.jalberix.bravaro.data.model.CommandData
import com.jalberix.bravaro.data.repository.command.CommandTemplateData

fun CommandData.toCommand(): Command =
    Command(name, type ?: "", linkType ?: "", accessLevel ?: 0L, param ?: "")

fun List<CommandData>.toCommands(): List<Command> = map { it.toCommand() }

fun CommandTemplateData.toTemplate(): CommandTemplate2 = CommandTemplate2(type, null)
