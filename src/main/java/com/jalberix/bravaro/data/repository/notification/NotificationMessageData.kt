package com.jalberix.bravaro.data.repository.notification

/**
 * A notification message as stored for a user (userId) of a server (serverHash).
 */
data class NotificationMessageData(
    val unitId: Long?,
    val time: Long?,
    val text: String?,
    val notificationName: String?,
    val latitude: Double?,
    val longitude: Double?,
    val userId: Long,
    var serverHash: Int
)
