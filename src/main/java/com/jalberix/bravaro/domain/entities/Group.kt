/*
 * Holds a domain unit group: its id, name, icon and the ids of its units.
 */
package com.jalberix.bravaro.domain.entities

data class Group(
    val id: Long,
    val name: String,
    val icon: String,
    val unitIds: List<Long>
)
