package com.jalberix.bravaro.domain.entities

import java.io.Serializable
import java.util.TimeZone

/**
 * The video timeline of a unit: the recorded segments between startTime and endTime (seconds).
 */
data class VideoTimelineDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelines: List<TimelineSegmentDomain>
) : Serializable {
    var timeZone: TimeZone? = null

    val timelineSegments: List<TimelineSegmentDomain>
        get() = timelines
}
