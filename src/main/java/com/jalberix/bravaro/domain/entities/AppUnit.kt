/*
 * Holds the domain view of a unit. The constructor fields take part in data-class equals, hashCode
 * and copy. The var fields declared in the body do not, so copy() resets them to null or false,
 * and equals ignores them. Because the class is Serializable, the types it holds, such as
 * Position, Sensor and Driver, are Serializable as well.
 */
package com.jalberix.bravaro.domain.entities

import java.io.Serializable

/**
 * A monitored unit with its last position, counters, sensors and properties.
 */
data class AppUnit(
    val id: Long,
    val uid: String? = null,
    val name: String,
    val hardwareName: String? = null,
    val firstPhoneNumber: String? = null,
    val secondPhoneNumber: String? = null,
    val iconUrl: String = "",
    val changeIconCount: Int? = null,
    val userAccessLevel: Long? = null,
    val measureUnit: Int? = null,
    val iconAccuracy: Int = 0,
    val position: Position? = null,
    val mileage: Long? = null,
    val engineHours: Long? = null,
    val gprs: Long? = null,
    val sensor: List<Sensor>? = null,
    val profileFields: List<ProfileField>? = null,
    val trailers: List<Pair<String, Long>>? = null,
    val parameters: List<Parameter>? = null,
    val customFields: Map<Long, Pair<String, String>>? = null,
    val adminFields: Map<Long, Pair<String, String>>? = null,
    val imageRotation: Int? = null,
    val needShowBigData: Boolean = false,
    val serverTime: ServerTime? = null,
    val connectionStatus: Int? = null,
    val messageTime: Long? = null,
    val videoTimeline: VideoTimelineDomain? = null,
    val attachedDrivers: List<Driver> = emptyList(),
    val trackSpeed: String = ""
) : Serializable {
    /**
     * Read-only alias of measureUnit, so both names always give the same value.
     */
    val measureSystem: Int?
        get() = measureUnit

    /**
     * Set after construction as triples of two integers and a string, and lost on copy().
     */
    var videoSettings: List<Triple<Int, Int, String>>? = null
    /** The names of the unit's commands. */
    var videoCommands: List<String>? = null

    /** Whether the user's resources hold report templates for units. */
    var hasReportTemplates: Boolean = false
}
