package com.jalberix.bravaro.domain.entities

/**
 * A unit or a group (isGroup) that a notification can be bound to.
 */
data class Item(
    val id: Long,
    val name: String,
    val iconUrl: String,
    val isGroup: Boolean,
    val unitIds: List<Long> = emptyList()
)
