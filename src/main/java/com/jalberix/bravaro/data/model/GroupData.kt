/*
 * Holds a stored unit group: its id, name, icon URL and member unit ids.
 */
package com.jalberix.bravaro.data.model

data class GroupData(
    val id: Long,
    val name: String,
    val iconUrl: String,
    val unitIds: List<Long>
)
