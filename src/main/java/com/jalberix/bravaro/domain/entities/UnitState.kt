package com.jalberix.bravaro.domain.entities

/**
 * The current state of a unit: moving or standing since from, ignition, fuel level and the current
 * trip's distance (meters, feet for the imperial measures).
 */
data class UnitState(
    val unitId: Long,
    val state: Int? = null,
    val from: Point? = null,
    val to: Point? = null,
    val ignition: Boolean? = null,
    val fuelLevel: String? = null,
    val distance: Double? = null
)
