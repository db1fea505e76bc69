/*
 * A unit's id, name, icon URL and optional route colour, nothing more.
 */
package com.jalberix.bravaro.domain.entities

data class SimpleUnit(
    val id: Long,
    val name: String,
    val iconUrl: String,
    val routeColor: String?
)
