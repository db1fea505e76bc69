package com.jalberix.bravaro.domain.entities

import java.io.Serializable

/**
 * A recorded video segment, from startTime to endTime (seconds).
 */
data class TimelineSegmentDomain(
    val startTime: Long,
    val endTime: Long
) : Serializable
