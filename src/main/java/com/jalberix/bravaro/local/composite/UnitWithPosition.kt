package com.jalberix.bravaro.local.composite

import androidx.room.Embedded
import androidx.room.Relation
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity

/**
 * A stored unit with its last position, if it has one, and its commands.
 */
data class UnitWithPosition(
    @Embedded
    val unit: UnitEntity,
    @Relation(parentColumn = "id", entityColumn = "unitId")
    val position: PositionEntity?,
    @Relation(parentColumn = "id", entityColumn = "unitId")
    val commands: List<CommandEntity> = emptyList()
)
