/*
 * A unit's profile field (fieldId, name, value), one row each; Room generates the row id.
 */
package com.jalberix.bravaro.local.sensor

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profile_fields")
data class ProfileFieldEntity(
    val unitId: Long,
    val fieldId: Long?,
    val name: String?,
    val value: String?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L
)
