package com.jalberix.bravaro.data.model.item

/**
 * The current state of a unit: its trip state since from, the trip figures, ignition, fuel level
 * and sensor values.
 */
data class UnitState(
    val id: Long,
    val state: Int? = null,
    val from: Point? = null,
    val to: Point? = null,
    val avgSpeedWithMetrics: String? = null,
    val distanceWithMetrics: String? = null,
    val maxSpeed: Int? = null,
    val distance: Double? = null
) {
    var ignition: Boolean? = null
    var fuelLevel: String? = null
    var sensorStates: List<SensorState>? = null
}
