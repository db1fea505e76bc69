package com.jalberix.bravaro.data.model

import java.io.Serializable

/**
 * The video timeline of a unit as the server sends it (times in seconds).
 */
data class VideoTimelineModel(
    val update_time: Long,
    val start_time: Long,
    val end_time: Long,
    val timelines: List<Segment>
) : Serializable {
    data class Segment(
        val start_time: Long,
        val end_time: Long
    ) : Serializable
}
