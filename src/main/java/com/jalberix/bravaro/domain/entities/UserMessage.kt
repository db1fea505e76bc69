package com.jalberix.bravaro.domain.entities

/**
 * A user message (announcement): its id, head, body, time in seconds and read flag.
 */
data class UserMessage(
    val messageId: Int? = null,
    val head: String? = null,
    val body: String? = null,
    val time: Long? = null,
    val isRead: Boolean? = null
)
