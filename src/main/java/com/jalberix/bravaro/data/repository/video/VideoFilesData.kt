package com.jalberix.bravaro.data.repository.video

/**
 * A video file on the video server: its URL and its tags.
 */
data class VideoFilesData(
    val url: String,
    val tags: MutableList<VideoFilesTagsData>
)
