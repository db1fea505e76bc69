/*
 * One event of a unit's history as a mutable data class; the constructor sets the kind and end
 * points, and the body's var fields carry extras such as nested child events, limits and formatted
 * text.
 */
package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.model.item.Point

/**
 * An event of a unit's history as loaded: its type (one of the STATE_ constants), the points it
 * runs between and what was measured.
 */
data class Event(
    var type: Int = STATE_TOTAL,
    var from: Point? = null,
    var to: Point? = null,
    var startedThisDay: Boolean = false,
    val sensorDurations: List<Triple<Long, String, Long>>? = null,
    val distanceWithMetrics: String? = null
) {
    /**
     * Fields declared in the body are outside the data class's equals, hashCode, toString and
     * copy, so two events that differ only here compare equal.
     */
    var finishedThisDay: Boolean = false
    var firstAfterNothing: Boolean = false
    var noTripsFurther: Boolean = false
    var childEvents: List<Event>? = null
    var limit: Int? = null
    var sensorId: Long? = null
    var triggerType: String? = null
    var distance: Double? = null
    var maxSpeedWithMetrics: String? = null
    var speedingValueWithMetrics: String? = null
    var formattedValue: String? = null
    var text: String? = null

    /**
     * These are the codes for type, 0 to 10; FUEL_CONSUMPTION shares this range though it lacks
     * the STATE_ prefix.
     */
    companion object {
        const val STATE_TOTAL = 0
        const val STATE_TRIP = 1
        const val STATE_PARKING = 2
        const val STATE_SPEEDING = 3
        const val STATE_LLS = 4
        const val STATE_THEFT = 5
        const val STATE_IGNITION = 6
        const val STATE_REGISTERED_EVENT = 7
        const val STATE_TOTAL_IGNITION = 8
        const val STATE_TOTAL_REGISTERED_EVENT = 9
        const val FUEL_CONSUMPTION = 10
    }
}
