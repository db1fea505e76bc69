package com.jalberix.bravaro.data.repository.gis

/**
 * A point of a geofence: x is the longitude, y the latitude, radius in meters.
 */
data class GeoFencePointData(
    val x: Double,
    val y: Double,
    val radius: Double
)
