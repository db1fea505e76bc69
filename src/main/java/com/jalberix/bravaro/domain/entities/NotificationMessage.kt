package com.jalberix.bravaro.domain.entities

/**
 * A notification message received for a user: its text, notification name, time and place.
 */
data class NotificationMessage(
    val text: String? = null,
    val notificationName: String? = null,
    val time: Long? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val serverHash: Int = 0,
    val userId: Long = 0L,
    val unitId: Long = 0L,
    val userName: String? = null
)
