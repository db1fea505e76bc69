package com.jalberix.bravaro.domain.entities

/**
 * A recorded video segment, from startTime to endTime (seconds).
 */
data class TimelineSegmentDomain(
    val startTime: Long,
    val endTime: Long
)
