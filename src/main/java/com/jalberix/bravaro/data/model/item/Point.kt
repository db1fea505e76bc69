package com.jalberix.bravaro.data.model.item

/**
 * A point of an event or a track: its time, latitude (y) and longitude (x).
 */
data class Point(
    val time: Long?,
    val lat: Double?,
    val lon: Double?
) {
    val timeMs: Long?
        get() = time

    val timeSec: Long?
        get() = time?.div(1000L)

    val y: Double?
        get() = lat

    val x: Double?
        get() = lon
}
