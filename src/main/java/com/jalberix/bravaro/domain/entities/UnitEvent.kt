/*
 * Holds one history event of a unit as a mutable data class: the constructor carries what the
 * event is built from, while the body adds display and grouping state that is set afterwards.
 * Because the body properties sit outside the primary constructor, equals, hashCode, copy and
 * toString ignore them, so two events that differ only in selection, visibility or address compare
 * equal, and a copy starts those properties at their defaults.
 */
package com.jalberix.bravaro.domain.entities

/**
 * An event of a unit's history (trip, parking, speeding, fuelling, ...): its type, the points it
 * runs between and the figures shown for it.
 */
data class UnitEvent(
    var type: Int = 0,
    var from: Point? = null,
    var to: Point? = null,
    val duration: Long? = null,
    val distance: Double? = null,
    val avgSpeedWithMetrics: String? = null,
    val distanceWithMetrics: String? = null,
    val maxSpeedWithMetrics: String? = null,
    val speedingValueWithMetrics: String? = null,
    val track: List<Position> = emptyList(),
    var startedThisDay: Boolean = false,
    var finishedThisDay: Boolean = false,
    var childEvents: List<UnitEvent?>? = null,
    var userMeasure: Int? = null,
    val isCurrentState: Boolean = false,
    val diffTime: Long = 0L,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val formattedValue: String? = null,
    val value: String? = null,
    var totalConsumption: Double? = null,
    var consumptionPerDistance: Double? = null,
    val averageFuelConsumptionByDay: Double? = null,
    val absoluteFuelConsumptionByDay: Double? = null,
    val triggerType: String? = null,
    val text: String? = null,
    val sensorId: Long? = null,
    val unitId: Long? = null,
    val tripTime: Long = 0L,
    val parkingTime: Long = 0L,
    val ignitionTotals: List<Triple<Long, String, Long>>? = null
) {
    var timeDiff: Long = 0L
    var latitude: Double? = null
    var longitude: Double? = null
    var serverTime: ServerTime? = null
    var offsetFromNow: Int = 0
    var currentDay: Long? = null
    var sensorName: String? = null
    var ignitionDuration: Long? = null
    var ignitionStartedBeforeLastParking: Boolean = false
    var limit: Int? = null
    var firstAfterNothing: Boolean = false
    var noTripsFurther: Boolean = false
    var isSelected: Boolean = false
    var isExpanded: Boolean = false
    /**
     * Starts true, so an event is shown until something hides it.
     */
    var isVisible: Boolean = true
    var address: String? = null

    /**
     * Only an alias: it reads isCurrentState and cannot be set on its own.
     */
    val isCurrentTrip: Boolean
        get() = isCurrentState
}
