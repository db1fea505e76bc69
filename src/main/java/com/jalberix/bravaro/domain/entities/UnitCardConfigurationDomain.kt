package com.jalberix.bravaro.domain.entities

/**
 * The sensors chosen for the unit card.
 */
data class UnitCardConfigurationDomain(
    val sensors: List<Sensor> = emptyList()
) {
    data class Sensor(val name: String)
}
