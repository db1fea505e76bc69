package com.jalberix.bravaro.local.group

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored unit group; its unit ids are kept as JSON text.
 */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey
    val id: Long,
    val name: String,
    val iconUrl: String,
    val unitIds: List<Long>
)
