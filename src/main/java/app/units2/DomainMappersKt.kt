/*
 * Converts data-layer models into domain entities through extension functions. Most single-item
 * mappers copy fields one to one, and each Collection mapper applies one of them to every element.
 * toUnit is the main path: it uses toPosition, toSensors, toProfileFields, toParameters and
 * toVideoTimeline for nested data. toSensor also reads extra settings from the sensor's
 * configuration string through JsonUtils and parseIntervals. Mappers that build icon URLs need the
 * sid, and the functions share no state.
 */
package app.units2

import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.VideoTimelineModel
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.ProfileField
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import app.util.ServerTime2
import util.JsonUtils

/**
 * Все маперы модельки на домен.
 */

fun ResourceData.toResource(): Resource {
    return Resource(
        resourceId = id
    )
}

/**
 * Appends the sid as a query parameter, so iconUrl "g.png" with sid "s1" gives "g.png?sid=s1".
 */
fun GroupData.toGroup(sid: String): Group {
    return Group(
        id = id,
        name = name,
        icon = iconUrl + "?sid=" + sid,
        unitIds = unitIds,
    )
}

fun ProfileFieldData.toProfileField(): ProfileField {
    return ProfileField(
        id = id,
        name = name,
        value = value
    )
}

fun ParameterData.toParameter(): Parameter {
    return Parameter(
        name = name,
        value = value,
        time = time
    )
}

/**
 * Each setting is looked up separately in the configuration string, and a null configuration
 * leaves appearInPopup, position and calcFuel null. textParams is true only when "text_params"
 * equals SENSOR_HAS_PARAMS; a missing value compares null with 1 and yields false.
 */
fun SensorData.toSensor(): Sensor {
    return Sensor(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        flags = sensorFlags,
        params = parameter,
        appearInPopup = configuration?.let { JsonUtils.findElement(it, "appear_in_popup")?.asBoolean },
        position = configuration?.let { JsonUtils.findElement(it, "pos")?.asInt },
        value = value,
        calcFuel = configuration?.let { JsonUtils.findElement(it, "calc_fuel")?.asInt },
        textParams = configuration?.let { JsonUtils.findElement(it, "text_params")?.asInt } == SENSOR_HAS_PARAMS,
        intervalDescriptions = parseIntervals(configuration),
        creationTime = creationTime
    )
}

/**
 * Lighter than toUnit: a null name becomes "", and routeColor takes the property's trackSpeed
 * string unchanged, or null when there is no property.
 */
fun UnitData.toSimpleUnit(sid: String): SimpleUnit {
    return SimpleUnit(
        id = id,
        name = name ?: "",
        iconUrl = iconUrl + "?sid=" + sid,
        routeColor = property?.trackSpeed
    )
}

@Suppress(
    "UnsafeCallOnNullableType",
    "ComplexCondition",
    "LongParameterList",
    "UnusedPrivateMember"
)
/**
 * Delegates the nested position, sensors, profile fields and video timeline to the other mappers,
 * and turns ServerTime2 into the domain ServerTime. Parameters are mapped only when
 * needDownloadParameters is true and are otherwise left null. Each trailer must have a non-null
 * name and id, which become a (name, id) pair.
 */
fun UnitData.toUnit(
    sid: String,
    iconAccuracy: Int,
    serverTime: ServerTime2,
    needValidSpeed: Boolean,
    needDownloadParameters: Boolean,
    attachedDrivers: List<Driver> = emptyList()
): AppUnit {
    // needShowBigData requires three things: a position with speed above 0, a position time less
    // than 3600 seconds behind server time, and needValidSpeed. With server seconds 10000, a
    // moving unit last seen at 7000 (3000 behind) qualifies, but one seen at 6000 does not. A
    // missing trackSpeed falls back to a fixed default, and videoCommands is set after
    // construction from the command names.
    return AppUnit(
        id = id,
        uid = uid,
        name = name ?: "",
        hardwareName = hardware,
        firstPhoneNumber = firstPhoneNumber,
        secondPhoneNumber = secondPhoneNumber,
        iconUrl = iconUrl + "?sid=" + sid,
        changeIconCount = changeIconCounter,
        userAccessLevel = userAccessLevel,
        measureUnit = measureSystem,
        iconAccuracy = iconAccuracy,
        position = position?.toPosition(),
        mileage = mileageCounter,
        engineHours = engineHoursCounter,
        gprs = gprsCounter,
        sensor = sensors?.toSensors(),
        profileFields = profileFields?.toProfileFields(),
        trailers = trailer?.map { Pair(it.name!!, it.id!!) },
        parameters = if (needDownloadParameters) parameters?.toParameters() else null,
        customFields = customFields,
        adminFields = adminFields,
        imageRotation = property?.imageRotation,
        needShowBigData = position != null && position!!.speed > 0 &&
            serverTime.seconds - position!!.time < 3600 && needValidSpeed,
        serverTime = ServerTime(serverTime.seconds, serverTime.timeZone),
        connectionStatus = unitConnectionStatus,
        messageTime = messageTime,
        videoTimeline = property?.videoTimeline?.toVideoTimeline(),
        attachedDrivers = attachedDrivers,
        trackSpeed = property?.trackSpeed ?: "0 00c2db;40 2598f3;60 9f28b4;90 ff9a05;120 f44639"
    ).apply { videoCommands = commands?.map { it.name } }
}

fun PositionData.toPosition(): Position {
    return Position(
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        speed = speed,
        course = course,
        satellitesCount = satellitesCount,
        time = time,
        performance = flag
    )
}

/**
 * Copies each segment's start and end times in order; an empty timelines list gives an empty
 * mapped list.
 */
fun VideoTimelineModel.toVideoTimeline(): VideoTimelineDomain {
    val mappedTimelines: MutableList<TimelineSegmentDomain> = ArrayList()
    for (timeline in timelines) {
        mappedTimelines.add(TimelineSegmentDomain(timeline.start_time, timeline.end_time))
    }
    return VideoTimelineDomain(
        updateTime = update_time,
        startTime = start_time,
        endTime = end_time,
        timelines = mappedTimelines
    )
}

/**
 * This and the Collection mappers below return one element per input in iteration order, and an
 * empty list for an empty collection.
 */
fun Collection<ResourceData>.toResources(): List<Resource> {
    return map { it.toResource() }
}

fun Collection<GroupData>.toGroups(sid: String): List<Group> {
    return map { it.toGroup(sid) }
}

fun Collection<ProfileFieldData>.toProfileFields(): List<ProfileField> {
    return map { it.toProfileField() }
}

fun Collection<ParameterData>.toParameters(): List<Parameter> {
    return map { it.toParameter() }
}

fun Collection<SensorData>.toSensors(): List<Sensor> {
    return map { it.toSensor() }
}

fun Collection<UnitData>.toSimpleUnits(sid: String): List<SimpleUnit> {
    return map { it.toSimpleUnit(sid) }
}

/**
 * Applies the same sid, iconAccuracy, server time and flags to every unit, and leaves
 * attachedDrivers at its empty default.
 */
fun Collection<UnitData>.toUnits(
    sid: String,
    iconAccuracy: Int,
    serverTime: ServerTime2,
    needValidSpeed: Boolean,
    needDownloadParameters: Boolean
): List<AppUnit> {
    return map {
        it.toUnit(
            sid,
            iconAccuracy,
            serverTime,
            needValidSpeed,
            needDownloadParameters
        )
    }
}

/**
 * Returns intervals only when the configuration holds a "ci" object. A null configuration or a
 * "ci" that is absent or not an object gives an empty list. Any exception while parsing also gives
 * an empty list, after its stack trace is printed.
 */
private fun parseIntervals(configuration: String?): List<Sensor.IntervalDescription> {
    try {
        val elem = configuration?.let { JsonUtils.findElement(it, "ci") }
        return if (elem?.isJsonObject == true) {
            parseIntervals(elem)
        } else emptyList()
    } catch (ex: Exception) {
        ex.printStackTrace()
    }

    return emptyList()
}

/**
 * Keeps the JSON key as index, "c" as color and "t" as range. For
 * {"0":{"c":5,"t":"a"},"1":{"c":7}} it returns one description with index "0", because entry "1"
 * lacks "t".
 */
private fun parseIntervals(intervals: JsonElement): List<Sensor.IntervalDescription> {
    val res: MutableList<Sensor.IntervalDescription> = ArrayList()

    for (elem in intervals.asJsonObject.entrySet()) {
        // A non-object entry value makes asJsonObject throw, and the String overload turns that
        // into an empty result.
        val obj = elem.value.asJsonObject
        if (obj.has("c") && obj.has("t")) {
            res.add(
                Sensor.IntervalDescription(
                    index = elem.key,
                    color = obj["c"]?.asInt,
                    range = obj["t"]?.asString,
                )
            )
        }
    }

    return res
}

/**
 * Value of "text_params" that makes a sensor's textParams true.
 */
private const val SENSOR_HAS_PARAMS = 1
