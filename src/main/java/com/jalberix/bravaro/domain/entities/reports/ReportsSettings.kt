package com.jalberix.bravaro.domain.entities.reports

/**
 * The report settings that tracks use: the speeding mode and the speed limit.
 */
data class ReportsSettings(
    val speedingMode: Int?,
    val speedLimit: Int?
)
