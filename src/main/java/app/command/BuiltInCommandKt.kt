/*
 * Checks a command type string against the names in BuiltInCommand.
 */
package app.command

fun isBuiltIn(type: String) = BuiltInCommand.values().none { it.commandName == type }
