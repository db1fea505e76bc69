package com.jalberix.bravaro.data.repository.notification

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/**
 * A notification of a resource: its units, trigger (controlType with controlParameters) and
 * actions.
 */
data class NotificationData(
    val resourceId: Long,
    val id: Long,
    val name: String,
    val text: String?,
    val activationTime: Long?,
    val itemsIds: List<Long>,
    val controlType: String?,
    val controlParameters: JsonElement?,
    var actions: JsonArray
)
