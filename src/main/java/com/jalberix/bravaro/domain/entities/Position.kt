package com.jalberix.bravaro.domain.entities

import java.io.Serializable

/**
 * A unit position: coordinates, altitude, speed, course, satellites and the time in seconds.
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val speed: Int = 0,
    val course: Int = 0,
    val satellitesCount: Int = 0,
    val time: Long = 0L,
    val performance: Long? = null
) : Serializable
