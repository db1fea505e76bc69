package com.jalberix.bravaro.data.model

import java.io.Serializable

/**
 * A position as stored and sent: coordinates, altitude, speed, course, satellites, time in
 * seconds and the position flags.
 */
data class PositionData(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
) : Serializable
