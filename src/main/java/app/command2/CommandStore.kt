/*
 * Supplies stored command data for a given id.
 */
package app.command2

import com.jalberix.bravaro.data.model.CommandData

interface CommandStore {
    fun getCommands(id: Long): List<CommandData>
}
