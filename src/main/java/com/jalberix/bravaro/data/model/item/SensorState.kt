/*
 * Holds a sensor's current value by sensor id, as kept in UnitState.
 */
package com.jalberix.bravaro.data.model.item

data class SensorState(
    val sensorId: Long,
    val value: String?
)
