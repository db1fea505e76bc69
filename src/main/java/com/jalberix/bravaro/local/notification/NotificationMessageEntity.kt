package com.jalberix.bravaro.local.notification

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A received notification message of a user (userId) on a server (serverHash).
 */
@Entity(tableName = "notification_messages", indices = [Index("userId", "serverHash")])
data class NotificationMessageEntity(
    val unitId: Long?,
    val time: Long?,
    val text: String?,
    val notificationName: String?,
    val latitude: Double?,
    val longitude: Double?,
    val userId: Long,
    val serverHash: Int,
    val isRead: Boolean = false,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L
)
