package com.jalberix.bravaro.domain.entities

/**
 * A geofence a unit is in, with its colour.
 */
data class GeoFence(
    val name: String,
    val color: Int?
)
