package com.jalberix.bravaro.domain.entities

/**
 * A notification of a resource: its units or groups, the actions it runs, and the trigger
 * (controlType with its controlParameters).
 */
data class NotificationTemplate(
    val id: Long,
    val name: String?,
    val text: String?,
    val flags: Long,
    var items: List<Item>,
    val actions: List<String>,
    val controlType: String,
    val userMeasureSistem: Long,
    val controlParameters: Map<String, String>
)
