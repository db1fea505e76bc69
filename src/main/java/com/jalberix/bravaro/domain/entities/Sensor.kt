package com.jalberix.bravaro.domain.entities

import java.io.Serializable

/**
 * A unit sensor. appearInPopup, position, calcFuel and textParams come from the sensor's
 * configuration; intervalDescriptions are its value intervals with their colours and texts.
 */
data class Sensor(
    val unitId: Long,
    val sensorId: Long,
    val name: String? = null,
    val type: String? = null,
    val description: String? = null,
    val metrics: String? = null,
    val flags: Long? = null,
    val params: String? = null,
    val appearInPopup: Boolean? = null,
    val position: Int? = null,
    val value: String? = null,
    val calcFuel: Int? = null,
    val textParams: Boolean = false,
    val intervalDescriptions: List<IntervalDescription>? = null,
    val creationTime: Long? = null
) : Serializable {
    data class IntervalDescription(
        val index: String,
        val color: Int?,
        val range: String?
    ) : Serializable
}
