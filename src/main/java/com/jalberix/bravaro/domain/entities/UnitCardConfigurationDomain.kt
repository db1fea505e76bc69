package com.jalberix.bravaro.domain.entities

/**
 * The unit card as the user set it up: what the title, subtitle and bottom row show (display type
 * names; null = not set), the indicators shown (their ids, in card order; null = not set) and the
 * sensors chosen for the card.
 */
data class UnitCardConfigurationDomain(
    val sensors: List<Sensor> = emptyList(),
    val title: String? = null,
    val subtitle: String? = null,
    val bottomRow: String? = null,
    val indicators: List<Int>? = null
) {
    data class Sensor(val name: String)
}
