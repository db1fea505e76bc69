package com.jalberix.bravaro.data.model

import java.io.Serializable

/**
 * A sensor of a unit; configuration is the sensor's configuration JSON text.
 */
data class SensorData(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val description: String?,
    val metrics: String?,
    val sensorFlags: Long?,
    val parameter: String?,
    val configuration: String?,
    val value: String? = null,
    val creationTime: Long? = null
) : Serializable
