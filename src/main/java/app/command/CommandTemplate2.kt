/*
 * Pairs a command type with its fields; equality and hashing ignore fields.
 */
package app.command

data class CommandTemplate2(
    val type: String,
    val hwFormat: Int?
) {
    val fields: MutableList<CommandField> = mutableListOf()

    override fun toString(): String = "CommandTemplate(type=$type, hwFormat=$hwFormat)"
}
