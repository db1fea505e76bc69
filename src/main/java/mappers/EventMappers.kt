package mappers

import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.data.model.item.Point as DataPoint

/** The point as the domain has it; an unknown time becomes 0. */
fun DataPoint.toEntityPoint(): Point = Point(timeMs ?: 0L, lat, lon)

/**
 * The event as the history shows it. The duration (seconds) runs from its start to its end and is
 * null when either time is unknown.
 */
fun Event.toUnitEvent(): UnitEvent {
    val fromMs = from?.timeMs
    val toMs = to?.timeMs
    val duration = if (fromMs != null && toMs != null) (toMs - fromMs) / 1000 else null
    return UnitEvent(
        type = type,
        from = from?.toEntityPoint(),
        to = to?.toEntityPoint(),
        duration = duration,
        // The lists and cards read the duration as diffTime.
        diffTime = duration ?: 0L,
        distance = distance,
        distanceWithMetrics = distanceWithMetrics,
        maxSpeedWithMetrics = maxSpeedWithMetrics,
        speedingValueWithMetrics = speedingValueWithMetrics,
        startedThisDay = startedThisDay,
        finishedThisDay = finishedThisDay,
        childEvents = childEvents?.toChildUnitEvents(),
        formattedValue = formattedValue,
        triggerType = triggerType,
        text = text,
        sensorId = sensorId,
        ignitionTotals = sensorDurations
    ).also {
        it.limit = limit
        it.firstAfterNothing = firstAfterNothing
        it.noTripsFurther = noTripsFurther
    }
}

fun List<Event>.toUnitEvents(): List<UnitEvent> = map { it.toUnitEvent() }

fun List<Event>.toChildUnitEvents(): List<UnitEvent?> = map { it.toUnitEvent() }

/**
 * The day's total: the times spent parked and moving (ms), the day's track, the fuel spent, the
 * consumption per distance and the user's measure system.
 */
fun Event.toTotalUnitEvent(
    parkingMs: Long = 0L,
    tripsMs: Long = 0L,
    track: List<Position> = emptyList(),
    totalFuel: Double? = null,
    perDistance: Double? = null,
    measure: Int? = null
): UnitEvent = UnitEvent(
    type = type,
    from = from?.toEntityPoint(),
    to = to?.toEntityPoint(),
    distanceWithMetrics = distanceWithMetrics,
    track = track,
    userMeasure = measure,
    totalConsumption = totalFuel,
    consumptionPerDistance = perDistance,
    parkingTime = parkingMs,
    tripTime = tripsMs,
    ignitionTotals = sensorDurations
)

/**
 * The top speed in the unit of the average speed: 90 with "45 km/h" gives "90 km/h". An unknown
 * top speed gives "".
 */
fun formatMaxSpeed(maxSpeed: Int?, avgSpeedWithMetrics: String?): String {
    if (maxSpeed == null) return ""
    val unit = avgSpeedWithMetrics?.substringAfter(' ', "").orEmpty()
    return if (unit.isEmpty()) maxSpeed.toString() else "$maxSpeed $unit"
}
