package com.jalberix.bravaro.domain.entities.video

/**
 * A video file of a unit: its URL and its tags.
 */
data class VideoFilesDomain(
    val url: String,
    val tags: List<Tag>
) {
    data class Tag(
        val name: String?,
        val type: String?,
        val channelNumber: Int?,
        val startTime: Long?,
        val eventTime: Long?,
        val duration: Long?,
        val size: Long?,
        val manual: Boolean?,
        val starred: Boolean?
    )
}
