/*
 * Keeps the local store of units in step with data arriving from sync, and reads it back as
 * UnitData. Writes go through itemDao, unitStateDao and commandDao. Reads join stored rows with
 * state held only in this object's memory: message times per unit, and the last custom fields,
 * admin fields and trailers seen. setUnits and updateUnits fill that memory and clear empties it,
 * so reads after clear return null message times and no custom fields, admin fields or trailers
 * until the next sync. setUnits batches each unit's changed columns into one SQL string built by
 * buildUpdateSql and fieldToSql.
 */
package app.unit.sync

import android.database.DatabaseUtils
import androidx.sqlite.db.SimpleSQLiteQuery
import app.json.UnitPropertyConverter
import app.sync.UnitIdsUpdater
import app.units2.UnitStore
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.ItemData
import com.jalberix.bravaro.data.model.item.ItemData.Field.*
import com.jalberix.bravaro.data.model.item.SensorState
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitPropertyData
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity
import data.command.CommandDao
import items.CounterType
import unitstate.UnitStateStore

class UnitSyncRepository(
    private val itemDao: ItemDao,
    private val unitStateDao: UnitStateStore,
    private val commandDao: CommandDao,
    private val monitoringDao: UnitIdsUpdater,
) : UnitStore {

    /**
     * Last message time per unit id, kept in memory only. It is filled by setUnits and
     * updateUnits, read by the getters and emptied by clear.
     */
    private val messageTimes = mutableMapOf<Long, Long>()

    /**
     * Shared by all units rather than kept per unit. Each setUnits call overwrites it with the
     * value from the last unit that carried a non-null one, and getUnit passes it to every unit it
     * builds. The same holds for adminFields and trailers.
     */
    private var customFields: Map<Long, Pair<String, String>>? = null
    private var adminFields: Map<Long, Pair<String, String>>? = null
    private var trailers: List<Trailer>? = null

    override fun setUnitUrl(unitId: Long, name: String) {
        itemDao.updateUnitName(unitId, name)
    }

    override fun setUnitEnabled(unitId: Long, enabled: Boolean) {
        // Nothing is written when the unit or its property is missing. Otherwise the flag is
        // stored as 1 or 0 in imageRotation, and the whole property is written back in serialized
        // form.
        val propertyEntity = itemDao.getUnitEntity(unitId)
        val property = propertyEntity?.property

        if (property != null) {
            property.imageRotation = if (enabled) 1 else 0
            val propertyStr = UnitPropertyConverter.serialize(property)
            itemDao.updateUnitProperty(unitId, propertyStr)
        }
    }

    override fun setGroups(groups: List<GroupData>, removeIds: List<Long>) {
        val groupEntities = groups.toGroupEntities()
        itemDao.updateGroups(groupEntities, removeIds)
    }

    override fun setUnitIcon(unitId: Long, iconUrl: String) {
        itemDao.updateUnitIconUrl(unitId, iconUrl)
    }

    override fun setUnitGroups(groups: List<Long>, units: List<Long>) {
        itemDao.saveGroupUnits(groups, units)
    }

    override fun setUnitStates(unitsState: List<UnitState>) {
        // Stored states are read once for the whole batch, keyed by unit id, so each incoming
        // state can be merged with what is already saved.
        val realUnitsState = getUnitStates()
        val resultUnitsState = mutableListOf<UnitState>()

        unitsState.forEach { unitState ->
            val realUnitState = realUnitsState?.get(unitState.id)
            // An incoming state with no from value is replaced by the stored one when one exists.
            // Otherwise the incoming state is used as it is.
            var resultUnitState = if (unitState.from == null && realUnitState != null) realUnitState else unitState
            resultUnitState.ignition = if (resultUnitState.ignition == null) realUnitState?.ignition else unitState.ignition
            resultUnitState.fuelLevel = if (resultUnitState.fuelLevel.isNullOrEmpty()) realUnitState?.fuelLevel else unitState.fuelLevel

            // Sensor values are merged by sensorId, and incoming values win: stored {1→a, 2→b} and
            // incoming {2→c} give {1→a, 2→c}. When there is no stored state, the incoming list is
            // kept unchanged, even when it is null.
            val sensorMap = realUnitState?.sensorStates?.associate { it.sensorId to it.value } ?: emptyMap()
            val newSensors = unitState.sensorStates?.associate { it.sensorId to it.value } ?: emptyMap()
            val result = sensorMap.toMutableMap().apply { putAll(newSensors) }.map { SensorState(it.key, it.value) }
            resultUnitState.sensorStates = if (realUnitState == null) unitState.sensorStates else result

            resultUnitsState.add(resultUnitState)
        }
        // All merged states are saved in one call after the loop.
        val unitStateEntities = resultUnitsState.toUnitStateEntities()
        unitStateDao.saveUnitStates(unitStateEntities)
    }

    override fun setUnits(units: List<UnitData>) {
        // Each unit's rows are gathered into these batches and written together in one itemDao
        // call at the end.
        val commandUnitIds = mutableSetOf<Long>()
        val commandEntities = mutableListOf<CommandEntity>()
        val positions = mutableListOf<PositionEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val parameters = mutableListOf<ParameterEntity>()
        val profileFields = mutableListOf<ProfileFieldEntity>()
        var setUnitsSql = ""

        units.forEach { local ->
            val customFields = local.customFields
            this.customFields = if (customFields != null) customFields else this.customFields

            val localParameters = local.parameters
            if (localParameters != null) {
                parameters.addAll(localParameters.toParameterEntities(local.id))
            }

            val adminFields = local.adminFields
            this.adminFields = if (adminFields != null) adminFields else this.adminFields

            val trailer = local.trailer
            this.trailers = if (trailer != null) trailer else this.trailers

            val messageTime = local.messageTime
            // A unit with no message time keeps its earlier entry in the map.
            if (messageTime != null) this@UnitSyncRepository.messageTimes[local.id] = messageTime.toLong()

            var position = local.position
            if (position != null) {
                // A position without coordinates keeps the stored ones
                if (position.latitude == 0.0 && position.longitude == 0.0) {
                    val oldEntity = getPositionOf(local.id)
                    position = position.copy(oldEntity?.latitude ?: 0.0, oldEntity?.longitude ?: 0.0)
                }
                positions.add(position.toPositionEntity(local.id))
            }
            // Only units that carry a command list are recorded in commandUnitIds, which is passed
            // to updateUnitsData along with the command entities.
            val unitComands = local.commands
            if (unitComands != null) {
                commandEntities.addAll(unitComands.toCommandEntities(local.id))
                commandUnitIds.add(local.id)
            }

            val unitSensors = local.sensors
            if (unitSensors != null) {
                sensors.addAll(unitSensors.toSensorEntities())
            }

            val unitProfileFields = local.profileFields
            if (unitProfileFields != null) {
                profileFields.addAll(unitProfileFields.toProfileFieldEntities(local.id))
            }
            // A unit with no changed column adds an empty string. The batch is therefore a chain
            // of "UPDATE ...; " statements, one for each changed unit.
            val sql = local.buildUpdateSql()
            setUnitsSql += sql
        }

        // When no unit has a changed column, null is passed in place of a query.
        val sql: SimpleSQLiteQuery? = if (setUnitsSql.isNotEmpty()) {
            SimpleSQLiteQuery(setUnitsSql)
        } else {
            null
        }

        itemDao.updateUnitsData(
            positions, sensors, profileFields,
            sql, commandUnitIds, commandEntities, parameters
        )
    }

    /** The unit's sensors, carrying the values of its last state. */
    private fun sensorsWithValues(unitId: Long): List<SensorEntity> {
        val values = getUnitState(unitId)?.sensorStates?.associate { it.sensorId to it.value }.orEmpty()
        // A sensor with no entry in the last state keeps its stored value.
        return itemDao.getUnitSensors(unitId).map { it.copy(value = values[it.sensorId] ?: it.value) }
    }

    override fun getUnit(unitId: Long): UnitData {
        val unitSensors = sensorsWithValues(unitId)
        val unitProfileFields = itemDao.getUnitProfileFields(unitId)
        val unitParameters = itemDao.getUnitParameters(unitId)
        // The non-null assertion throws when the unit is not stored, so callers must ask only for
        // stored ids.
        val position = itemDao.getUnitWithPosition(unitId)!!
        val unit = position.toUnitData(
            unitSensors, unitProfileFields, customFields, adminFields, unitParameters, trailers
        )
        // Null when no message time has been seen for this unit since the last clear.
        unit.messageTime = this.messageTimes[unitId]
        return unit
    }

    override fun getUnitList(): List<UnitData> {
        // Unlike getUnits, this list does not attach sensors to the units.
        return itemDao.getAllUnits().toUnitDataList().apply {
            forEach {
                it.messageTime = this@UnitSyncRepository.messageTimes[it.id]
            }
        }
    }

    override fun getUnits(split: Boolean): List<UnitData> {
        return if (split) {
            // The split flag chooses which query runs and is also passed to that query.
            itemDao.getSplitUnits(split).toUnitDataList()
        } else {
            itemDao.getMergedUnits(split).toUnitDataList()
        }.apply {
            forEach {
                it.messageTime = this@UnitSyncRepository.messageTimes[it.id]
                // The list's rows show the sensors' widgets (ignition, fuel level) too.
                it.sensors = sensorsWithValues(it.id).toSensorDataList()
            }
        }
    }

    override fun getUnitsByGroup(split: Boolean): Map<GroupData, List<UnitData>> {
        val groups = itemDao.getGroupsWithUnits(split).toGroupUnitsMap().toMutableMap().apply {
            values.forEach {
                it.forEach {
                    it.messageTime = this@UnitSyncRepository.messageTimes[it.id]
                }
            }
        }

        // Group ids come from monitoringDao for the same split flag. Any id that names a stored
        // group but is missing from the query's result is added with an empty unit list, so that
        // group still appears in the map.
        val groupsUnitsIdList = monitoringDao.getUnitIds(split)

        val groupsMap = itemDao.getGroups().associateBy { it.id }
        val unitsIdListMap = groups.map { it.key.id }

        groupsUnitsIdList.forEach {
            if (!unitsIdListMap.contains(it) && groupsMap.containsKey(it)) {
                groups[groupsMap[it]!!.toGroupData()] = emptyList()
            }
        }

        return groups
    }

    /**
     * Only the in-memory values are reset; stored rows are left as they are.
     */
    override fun clear() {
        messageTimes.clear()
        customFields = null
        adminFields = null
        trailers = null
    }

    override fun getUnitIds(): List<Long> {
        return itemDao.getGroups().map { it.id }
    }

    override fun updateUnits(addUnits: List<UnitData>, removeIds: List<Long>) {
        val unitsEntity = mutableListOf<UnitWithPosition>()
        val commandEntities = mutableListOf<CommandEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val unitParameters = mutableListOf<ParameterEntity>()

        addUnits.forEach { unitDataJson ->
            unitsEntity.add(unitDataJson.toUnitWithPosition())
            // Commands, sensors and parameters are optional for each unit, and a unit without them
            // adds nothing to those batches.
            val unitComands = unitDataJson.toUnitCommandEntities()
            unitComands?.let { commandEntities.addAll(it) }
            val unitSensors = unitDataJson.sensors?.let { sensors ->
                sensors.toSensorEntities()
            }
            unitSensors?.let { sensors.addAll(it) }

            val messageTime = unitDataJson.messageTime
            if (messageTime != null) this@UnitSyncRepository.messageTimes[unitDataJson.id] = messageTime.toLong()
            unitDataJson.parameters?.let { parameters ->
                unitParameters.addAll(parameters.toParameterEntities(unitDataJson.id))
            }
        }
        // After the loop the writes run in this order: parameters, sensors, units together with
        // the removals, then commands.
        itemDao.saveParameters(unitParameters)
        itemDao.saveSensors(sensors)
        itemDao.updateUnits(unitsEntity, removeIds)
        commandDao.saveCommands(commandEntities)
    }

    override fun deleteUnits(units: List<Long>) {
        itemDao.deleteUnits(units)
    }

    /**
     * Null when the state store returns null, which setUnitStates treats as having no stored state
     * for any unit.
     */
    override fun getUnitStates(): Map<Long, UnitState>? {
        return unitStateDao.getAllUnitStates()?.toUnitStateMap()
    }

    override fun getUnitState(unitId: Long): UnitState? {
        return unitStateDao.findUnitState(unitId)?.toUnitState()
    }

    override fun updateCounters(items: Map<CounterType, List<Any>>) {
        // Each counter type is routed by its key. Unit lists go to updateUnits and group lists go
        // to setGroups, both with nothing removed.
        if (items.containsKey(CounterType.AVL_UNIT)) {
            val units = items[CounterType.AVL_UNIT] as List<UnitData>
            updateUnits(units, emptyList())
        }
        if (items.containsKey(CounterType.AVL_UNIT_GROUP)) {
            val groups = items[CounterType.AVL_UNIT_GROUP] as List<GroupData>
            setGroups(groups, emptyList())
        }
    }

    override fun getSensors(): List<SensorData> {
        return itemDao.getSensors().toSensorDataList()
    }

    override fun getAllSensors(): List<SensorData> {
        return itemDao.getAllSensors().toSensorDataList()
    }

    override fun getServerTime(): Long {
        return itemDao.getServerTime()
    }

    /**
     * Used by setUnits to keep stored coordinates. Returns null when the unit or its position is
     * not stored.
     */
    private fun getPositionOf(unitId: Long): PositionEntity? {
        return itemDao.getUnitWithPosition(unitId)?.position
    }

    /**
     * Builds one UPDATE for the unit from its non-null fields. String values are escaped and
     * quoted by sqlEscapeString before fieldToSql puts them into the text; other values are
     * written as they are. Example: id 7 with name A'b and gprs counter 3 gives "UPDATE units SET
     * name = 'A''b', gprsCounter = 3 WHERE id = 7; ", with the columns in notNullFields order.
     * Returns an empty string when no field maps to a column.
     */
    private fun UnitData.buildUpdateSql(): String {
        val id = this.id
        var fields = ""
        this.notNullFields.forEach {
            // The assertion throws if notNullFields yields a null value.
            val value = it.value!!
            val queryValue = if (value is String) DatabaseUtils.sqlEscapeString(value) else value
            val sqlField = it.key.fieldToSql(queryValue)
            // Fields with no column mapping return an empty string and are skipped, so no stray
            // comma is added.
            if (sqlField.isNotEmpty()) {
                if (fields.isNotEmpty()) {
                    fields += ", "
                }
                fields += sqlField
            }
        }

        return if (fields.isEmpty()) "" else "UPDATE units SET $fields WHERE id = $id; "
    }

    /**
     * Maps a field to its units column as "column = value". The value is inserted as given, so
     * string values must already be escaped by the caller.
     */
    private fun ItemData.Field.fieldToSql(value: Any?): String {
        return when (this) {
            UNIT_CONNECTION_STATUS -> {
                "unitConnectionStatus = ${value}"
            }
            // The property arrives as an object rather than a String, so it is serialized and
            // escaped here instead of in buildUpdateSql.
            PROPERTY -> "property = ${
                DatabaseUtils.sqlEscapeString(
                    UnitPropertyConverter.serialize(value as UnitPropertyData)
                )
            }"

            GPRS_COUNTER -> {
                "gprsCounter = ${value}"
            }

            MILEAGE_COUNTER -> {
                "mileageCounter = ${value}"
            }

            ENGINE_HOURS_COUNTER -> {
                "engineHoursCounter = ${value}"
            }

            MEASURE_SYSTEM -> {
                "measureSystem = ${value}"
            }

            USER_ACCESS_LEVEL -> {
                "userAccessLevel = ${value}"
            }

            CHANGE_ICON_COUNTER -> {
                "changeIconCounter = ${value}"
            }

            ICON_URL -> {
                "iconUrl = ${value}"
            }

            SECOND_PHONE -> {
                "secondPhoneNumber = ${value}"
            }

            FIRST_PHONE -> {
                "firstPhoneNumber = ${value}"
            }


            HARDWARE -> {
                "hardware = ${value}"
            }

            NAME -> {
                "name = ${value}"
            }

            UID -> {
                "uid = ${value}"
            }

            else -> {
                ""
            }
        }
    }
}
