package com.jalberix.bravaro.domain.entities.geofences

/**
 * A point of a geofence: x is the longitude, y the latitude, radius in meters.
 */
data class GeoFencePoint(
    val x: Double,
    val y: Double,
    val radius: Double
)
