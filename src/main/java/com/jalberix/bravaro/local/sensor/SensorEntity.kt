/*
 * A unit's stored sensor and its last value.
 */
package com.jalberix.bravaro.local.sensor

import androidx.room.Entity

/**
 * Keyed by unitId plus sensorId, so the same sensor id can repeat across units.
 */
@Entity(tableName = "sensors", primaryKeys = ["unitId", "sensorId"])
data class SensorEntity(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val description: String?,
    val metrics: String?,
    val sensorFlags: Long?,
    val parameter: String?,
    val configuration: String?,
    val value: String?,
    val creationTime: Long?
)
