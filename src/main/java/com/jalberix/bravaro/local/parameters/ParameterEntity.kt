/*
 * A unit's parameter name, value and time, one row each; Room generates id on insert.
 */
package com.jalberix.bravaro.local.parameters

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "parameters")
data class ParameterEntity(
    val unitId: Long,
    val name: String?,
    val value: String?,
    val time: Long?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L
)
