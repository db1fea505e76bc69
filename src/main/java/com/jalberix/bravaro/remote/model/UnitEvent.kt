package com.jalberix.bravaro.remote.model

/**
 * A sensor value of a unit's last events: the sensor id and its display value.
 */
data class UnitEvent(
    val systemId: String,
    val value: String
)
