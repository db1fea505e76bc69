package com.jalberix.bravaro.data.model

/**
 * The video timeline of a unit as the server sends it (times in seconds).
 */
data class VideoTimelineModel(
    val update_time: Long,
    val start_time: Long,
    val end_time: Long,
    val timelines: List<Segment>
) {
    data class Segment(
        val start_time: Long,
        val end_time: Long
    )
}
