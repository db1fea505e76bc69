package com.jalberix.bravaro.local.unitstate

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The stored state of a unit; sensorStates is the JSON text of its sensor values.
 */
@Entity(tableName = "unit_states")
data class UnitStateEntity(
    @PrimaryKey
    val id: Long,
    val state: Int?,
    val fromTime: Long?,
    val fromLatitude: Double?,
    val fromLongitude: Double?,
    val toTime: Long?,
    val toLatitude: Double?,
    val toLongitude: Double?,
    val avgSpeedWithMetrics: String?,
    val distanceWithMetrics: String?,
    val maxSpeed: Int?,
    val distance: Double?,
    val ignition: Boolean?,
    val fuelLevel: String?,
    val sensorStates: String?
)
