package com.jalberix.bravaro.local.command

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A command a unit can run, as stored.
 */
@Entity(tableName = "commands")
data class CommandEntity(
    val unitId: Long,
    val name: String,
    val type: String?,
    val linkType: String?,
    val param: String?,
    val accessLevel: Long?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L
)
