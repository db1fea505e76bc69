package com.jalberix.bravaro.local.session

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A unit chosen for monitoring (isMonitoring) or for the hosting list, possibly as a member of a
 * group (parentGroupId); a group without units is stored with unitId -1.
 */
@Entity(tableName = "monitoring")
data class MonitoringEntity(
    val unitId: Long,
    val isMonitoring: Boolean,
    val parentGroupId: Long? = null,
    val isGroup: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L
)
