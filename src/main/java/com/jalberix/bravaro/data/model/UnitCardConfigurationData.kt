package com.jalberix.bravaro.data.model

/**
 * The stored unit card settings: the names of the sensors chosen for the card.
 */
data class UnitCardConfigurationData(
    val sensors: List<String>
)
