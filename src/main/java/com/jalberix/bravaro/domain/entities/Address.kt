package com.jalberix.bravaro.domain.entities

/**
 * An address line, or a geofence name with its colour when geofences stand for addresses.
 */
data class Address(
    val name: String,
    val color: Int?
)
