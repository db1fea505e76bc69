/*
 * Gives Room access to the commands table. Commands are replaced per unit and read back as
 * CommandData for CommandStore.
 */
package data.command

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import app.command2.CommandStore
import com.jalberix.bravaro.data.model.CommandData
import com.jalberix.bravaro.local.command.CommandEntity

/**
 * The units' stored commands.
 */
@Dao
abstract class CommandDao : CommandStore {

    @Query("DELETE FROM commands WHERE unitId IN (:unitIds)")
    abstract fun deleteCommands(unitIds: List<Long>)

    @Insert
    abstract fun insertCommands(commands: List<CommandEntity>)

    @Query("SELECT * FROM commands WHERE unitId = :unitId")
    abstract fun getUnitCommands(unitId: Long): List<CommandEntity>

    /** Each unit's commands in the list take the place of the ones stored for it. */
    @Transaction
    open fun saveCommands(commands: List<CommandEntity>) {
        // @Transaction makes this delete and the insert one step. Only units named in the list
        // lose their old commands, so a unit left out keeps what it had; duplicate unit ids cause
        // only one delete.
        deleteCommands(commands.map { it.unitId }.distinct())
        insertCommands(commands)
    }

    override fun getCommands(id: Long): List<CommandData> =
        getUnitCommands(id).map { CommandData(it.name, it.type, it.linkType, it.param, it.accessLevel) }
}
