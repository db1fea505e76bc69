package app.unit.sync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.sqlite.db.SimpleSQLiteQuery
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.GroupWithUnits
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.group.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity

/**
 * The stored items of the account: units with their positions, sensors, parameters and profile
 * fields, groups, accounts, drivers and users.
 */
@Dao
abstract class ItemDao(private val database: RoomDatabase) {

    @Query("DELETE FROM units")
    abstract fun clearUnits()

    @Query("DELETE FROM positions")
    abstract fun clearPositions()

    /** Units and their last positions. */
    @Transaction
    open fun clearItems() {
        clearUnits()
        clearPositions()
    }

    @Query("DELETE FROM groups")
    abstract fun clearGroups()

    @Query("DELETE FROM accounts")
    abstract fun clearAccounts()

    @Query("DELETE FROM drivers")
    abstract fun clearDrivers()

    @Query("DELETE FROM users")
    abstract fun clearUsers()

    @Query("DELETE FROM sensors")
    abstract fun clearSensors()

    @Query("DELETE FROM parameters")
    abstract fun clearParameters()

    /** The units' sensors and parameters. */
    @Transaction
    open fun clearSettings() {
        clearSensors()
        clearParameters()
    }

    @Query("DELETE FROM monitoring")
    abstract fun clearMonitoring()

    @Query("DELETE FROM profile_fields")
    abstract fun clearProfiles()

    @Query("UPDATE units SET name = :name WHERE id = :unitId")
    abstract fun updateUnitName(unitId: Long, name: String)

    @Query("SELECT * FROM units WHERE id = :unitId")
    abstract fun getUnitEntity(unitId: Long): UnitEntity?

    /** property is the unit property's JSON text. */
    @Query("UPDATE units SET property = :property WHERE id = :unitId")
    abstract fun updateUnitProperty(unitId: Long, property: String?)

    @Query("UPDATE units SET iconUrl = :iconUrl WHERE id = :unitId")
    abstract fun updateUnitIconUrl(unitId: Long, iconUrl: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveGroups(groups: List<GroupEntity>)

    @Query("DELETE FROM groups WHERE id IN (:ids)")
    abstract fun deleteGroups(ids: List<Long>)

    @Query("SELECT * FROM groups")
    abstract fun getGroups(): List<GroupEntity>

    @Query("SELECT * FROM groups WHERE id IN (:ids)")
    abstract fun getGroupsById(ids: List<Long>): List<GroupEntity>

    /** Drops the groups of removeIds, then writes groups over the stored ones. */
    @Transaction
    open fun updateGroups(groups: List<GroupEntity>, removeIds: List<Long>) {
        deleteGroups(removeIds)
        saveGroups(groups)
    }

    /** Adds units to each of the stored groups named in groups. */
    @Transaction
    open fun saveGroupUnits(groups: List<Long>, units: List<Long>) {
        saveGroups(getGroupsById(groups).map { it.copy(unitIds = (it.unitIds + units).distinct()) })
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun savePositions(positions: List<PositionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveSensors(sensors: List<SensorEntity>)

    @Query("DELETE FROM profile_fields WHERE unitId IN (:unitIds)")
    abstract fun deleteProfileFields(unitIds: List<Long>)

    @Insert
    abstract fun insertProfileFields(profileFields: List<ProfileFieldEntity>)

    @Query("DELETE FROM parameters WHERE unitId IN (:unitIds)")
    abstract fun deleteParameters(unitIds: List<Long>)

    @Insert
    abstract fun insertParameters(parameters: List<ParameterEntity>)

    @Query("DELETE FROM commands WHERE unitId IN (:unitIds)")
    abstract fun deleteCommands(unitIds: List<Long>)

    @Insert
    abstract fun insertCommands(commands: List<CommandEntity>)

    /** The units' parameters take the place of the ones stored for them. */
    @Transaction
    open fun saveParameters(parameters: List<ParameterEntity>) {
        deleteParameters(parameters.map { it.unitId }.distinct())
        insertParameters(parameters)
    }

    /**
     * Writes what setUnits collected: positions, sensors, profile fields and parameters (each unit's
     * new ones take the place of its stored ones), the commands of commandUnitIds, and the unit
     * updates of sql, one statement after another.
     */
    @Transaction
    open fun updateUnitsData(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        sql: SimpleSQLiteQuery?,
        commandUnitIds: Set<Long>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>
    ) {
        savePositions(positions)
        saveSensors(sensors)
        deleteProfileFields(profileFields.map { it.unitId }.distinct())
        insertProfileFields(profileFields)
        if (sql != null) {
            // SQLite runs only the first statement of one call, so each goes on its own.
            val db = database.openHelper.writableDatabase
            statements(sql.sql).forEach { db.execSQL(it) }
        }
        deleteCommands(commandUnitIds.toList())
        insertCommands(commands)
        saveParameters(parameters)
    }

    /** The statements of sql, split at the semicolons outside quoted strings. */
    private fun statements(sql: String): List<String> {
        val result = mutableListOf<String>()
        var quoted = false
        var start = 0
        sql.forEachIndexed { i, c ->
            if (c == '\'') quoted = !quoted
            if (c == ';' && !quoted) {
                result += sql.substring(start, i)
                start = i + 1
            }
        }
        result += sql.substring(start)
        return result.map { it.trim() }.filter { it.isNotEmpty() }
    }

    @Query("SELECT * FROM sensors WHERE unitId = :unitId")
    abstract fun getUnitSensors(unitId: Long): List<SensorEntity>

    @Query("SELECT * FROM profile_fields WHERE unitId = :unitId")
    abstract fun getUnitProfileFields(unitId: Long): List<ProfileFieldEntity>

    @Query("SELECT * FROM parameters WHERE unitId = :unitId")
    abstract fun getUnitParameters(unitId: Long): List<ParameterEntity>

    @Transaction
    @Query("SELECT * FROM units WHERE id = :unitId")
    abstract fun getUnitWithPosition(unitId: Long): UnitWithPosition?

    @Transaction
    @Query("SELECT * FROM units")
    abstract fun getAllUnits(): List<UnitWithPosition>

    /** The units picked for the list of that mode (monitoring when split, else hosting). */
    @Transaction
    @Query("SELECT * FROM units WHERE id IN (SELECT unitId FROM monitoring WHERE isMonitoring = :split)")
    abstract fun getSplitUnits(split: Boolean): List<UnitWithPosition>

    /** The units picked for monitoring when split, else every stored unit. */
    @Transaction
    @Query("SELECT * FROM units WHERE NOT :split OR id IN (SELECT unitId FROM monitoring WHERE isMonitoring = 1)")
    abstract fun getMergedUnits(split: Boolean): List<UnitWithPosition>

    /** The stored groups, each with those of its units that getMergedUnits(split) gives; groups left without units are not listed. */
    @Transaction
    open fun getGroupsWithUnits(split: Boolean): List<GroupWithUnits> {
        val units = getMergedUnits(split).associateBy { it.unit.id }
        return getGroups().mapNotNull { group ->
            group.unitIds.mapNotNull { units[it] }.takeIf { it.isNotEmpty() }?.let { GroupWithUnits(group, it) }
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveUnits(units: List<UnitEntity>)

    @Query("DELETE FROM units WHERE id IN (:ids)")
    abstract fun deleteUnitRows(ids: List<Long>)

    @Query("DELETE FROM positions WHERE unitId IN (:ids)")
    abstract fun deletePositions(ids: List<Long>)

    /** The units of ids with their positions. */
    @Transaction
    open fun deleteUnits(ids: List<Long>) {
        deleteUnitRows(ids)
        deletePositions(ids)
    }

    /** Drops the units of removeIds, then writes units (with their positions) over the stored ones. */
    @Transaction
    open fun updateUnits(units: List<UnitWithPosition>, removeIds: List<Long>) {
        deleteUnits(removeIds)
        saveUnits(units.map { it.unit })
        savePositions(units.mapNotNull { it.position })
    }

    /** The sensors of the stored units. */
    @Query("SELECT * FROM sensors WHERE unitId IN (SELECT id FROM units)")
    abstract fun getSensors(): List<SensorEntity>

    @Query("SELECT * FROM sensors")
    abstract fun getAllSensors(): List<SensorEntity>

    /** The latest position time stored (seconds), 0 when none is: the last time the server reported. */
    @Query("SELECT IFNULL(MAX(time), 0) FROM positions")
    abstract fun getServerTime(): Long
}
