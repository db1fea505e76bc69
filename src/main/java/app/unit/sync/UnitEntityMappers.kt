/*
 * Converts the unit-related data models to and from the Room entities stored on the device:
 * positions, units, groups, unit states, parameters, commands, sensors and profile fields. Writing
 * stamps the owning unitId, which the data models lack, on positions, parameters, commands and
 * profile fields. Reading back, the plain toUnitData builds a unit from its columns, position and
 * commands. The fuller overload then fills in the sensors, profile fields, parameters and the
 * fields passed by the caller. A unit state's from and to points are flattened to nullable columns
 * and rebuilt, and its sensor states are kept as text through SensorStateListConverter.
 */
package app.unit.sync

import app.json.SensorStateListConverter
import com.jalberix.bravaro.data.model.CommandData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.Point
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.GroupWithUnits
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.group.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity
import com.jalberix.bravaro.local.unitstate.UnitStateEntity

/** The unit's last position as stored under unitId. */
fun PositionData.toPositionEntity(unitId: Long): PositionEntity =
    PositionEntity(unitId, latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

/** The unit's own columns with its position, as stored. */
fun UnitData.toUnitWithPosition(): UnitWithPosition = UnitWithPosition(
    UnitEntity(
        id, uid, name, hardware, firstPhoneNumber, secondPhoneNumber, iconUrl, changeIconCounter,
        userAccessLevel, measureSystem, mileageCounter, engineHoursCounter, gprsCounter, property,
        unitConnectionStatus
    ),
    position?.toPositionEntity(id)
)

/**
 * The inverse of toPositionEntity; the unitId column is dropped because PositionData has no such
 * field.
 */
fun PositionEntity.toPositionData(): PositionData =
    PositionData(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

/**
 * Each group keeps its member unit ids as they are; ItemDao.getGroupsWithUnits reads them back to
 * join groups with units.
 */
fun List<GroupData>.toGroupEntities(): List<GroupEntity> = map { GroupEntity(it.id, it.name, it.iconUrl, it.unitIds) }

fun GroupEntity.toGroupData(): GroupData = GroupData(id, name, iconUrl, unitIds)

/**
 * Each group's units become UnitData through the plain conversion, so they have no sensors,
 * profile fields or parameters.
 */
fun List<GroupWithUnits>.toGroupUnitsMap(): Map<GroupData, List<UnitData>> =
    associate { it.group.toGroupData() to it.units.toUnitDataList() }

/**
 * Each from or to point is spread over separate time, latitude and longitude columns, and a
 * missing point leaves all three null. Sensor states are serialized to text, and null stays null.
 */
fun List<UnitState>.toUnitStateEntities(): List<UnitStateEntity> = map {
    UnitStateEntity(
        it.id, it.state, it.from?.time, it.from?.lat, it.from?.lon, it.to?.time, it.to?.lat, it.to?.lon,
        it.avgSpeedWithMetrics, it.distanceWithMetrics, it.maxSpeed, it.distance, it.ignition, it.fuelLevel,
        it.sensorStates?.let { states -> SensorStateListConverter.serialize(states) }
    )
}

/**
 * A point is rebuilt when any of its three columns is non-null. For example, fromTime 1000 with
 * null latitude and longitude still gives Point(1000, null, null); only three nulls give no point.
 */
fun UnitStateEntity.toUnitState(): UnitState = UnitState(
    id, state,
    if (fromTime == null && fromLatitude == null && fromLongitude == null) null else Point(fromTime, fromLatitude, fromLongitude),
    if (toTime == null && toLatitude == null && toLongitude == null) null else Point(toTime, toLatitude, toLongitude),
    avgSpeedWithMetrics, distanceWithMetrics, maxSpeed, distance
).also {
    // Ignition, fuel level and sensor states are not constructor arguments, so they are set on the
    // built state.
    it.ignition = ignition
    it.fuelLevel = fuelLevel
    it.sensorStates = SensorStateListConverter.deserialize(sensorStates)
}

/**
 * Keyed by unit id; when two entities share an id, the later one wins.
 */
fun List<UnitStateEntity>.toUnitStateMap(): Map<Long, UnitState> = associate { it.id to it.toUnitState() }

/**
 * unitId comes from the caller, because ParameterData carries no owner.
 */
fun List<ParameterData>.toParameterEntities(unitId: Long): List<ParameterEntity> =
    map { ParameterEntity(unitId, it.name, it.value, it.time) }

fun List<CommandData>.toCommandEntities(unitId: Long): List<CommandEntity> =
    map { CommandEntity(unitId, it.name, it.type, it.linkType, it.param, it.accessLevel) }

/** Null when the unit came without its command list. */
fun UnitData.toUnitCommandEntities(): List<CommandEntity>? = commands?.toCommandEntities(id)

/**
 * A field-for-field copy that mirrors toSensorDataList, so a column added to one must also be
 * added to the other.
 */
fun List<SensorData>.toSensorEntities(): List<SensorEntity> = map {
    SensorEntity(
        it.unitId, it.sensorId, it.name, it.type, it.description, it.metrics, it.sensorFlags, it.parameter,
        it.configuration, it.value, it.creationTime
    )
}

fun List<SensorEntity>.toSensorDataList(): List<SensorData> = map {
    SensorData(
        it.unitId, it.sensorId, it.name, it.type, it.description, it.metrics, it.sensorFlags, it.parameter,
        it.configuration, it.value, it.creationTime
    )
}

/**
 * The data's id is stored as the entity's fieldId, which the full toUnitData reads back as the id.
 */
fun List<ProfileFieldData>.toProfileFieldEntities(unitId: Long): List<ProfileFieldEntity> =
    map { ProfileFieldEntity(unitId, it.id, it.name, it.value) }

/** The stored unit with its position and the parts kept beside it. */
fun UnitWithPosition.toUnitData(
    sensors: List<SensorEntity>,
    profileFields: List<ProfileFieldEntity>,
    customFields: Map<Long, Pair<String, String>>?,
    adminFields: Map<Long, Pair<String, String>>?,
    parameters: List<ParameterEntity>,
    trailers: List<Trailer>?
): UnitData = toUnitData().apply {
    // The plain conversion does not fill these parts, so they are replaced with the lists kept
    // beside the unit.
    this.sensors = sensors.toSensorDataList()
    this.profileFields = profileFields.map { ProfileFieldData(it.fieldId, it.name, it.value) }
    this.customFields = customFields
    this.adminFields = adminFields
    // The unit id is dropped, since ParameterData has no owner field.
    this.parameters = parameters.map { ParameterData(it.name, it.value, it.time) }
    // Trailers are set as given, null included.
    this.trailer = trailers
}

/** The unit's own columns, its position and its commands. */
fun UnitWithPosition.toUnitData(): UnitData = UnitData(
    unit.id, unit.uid, unit.name, unit.hardware, unit.firstPhoneNumber, unit.secondPhoneNumber, unit.iconUrl,
    unit.changeIconCounter, unit.userAccessLevel, unit.measureSystem, position?.toPositionData(),
    unit.mileageCounter, unit.engineHoursCounter, unit.gprsCounter,
    property = unit.property, unitConnectionStatus = unit.unitConnectionStatus,
    commands = commands.map { CommandData(it.name, it.type, it.linkType, it.param, it.accessLevel) }
)

/**
 * Uses the plain overload, so sensors, profile fields, parameters and trailers are left unfilled.
 */
fun List<UnitWithPosition>.toUnitDataList(): List<UnitData> = map { it.toUnitData() }
