package com.jalberix.bravaro.domain.entities

import java.io.Serializable

/**
 * A point of an event: its time in milliseconds and its coordinates.
 */
data class Point(
    var timeMs: Long = 0L,
    val latitude: Double? = null,
    val longitude: Double? = null
) : Serializable {
    val timeSec: Long
        get() = timeMs / 1000L
}
