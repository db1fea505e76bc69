package com.jalberix.bravaro.domain.entities.reports

/**
 * The report settings that tracks use: the speeding mode, the speed limit, the least speeding
 * duration and the longest interval between messages.
 */
data class ReportsSettings(
    val speedingMode: Int?,
    val speedLimit: Int?,
    val speedingMinDuration: Int? = null,
    val maxMessagesInterval: Int? = null
)
