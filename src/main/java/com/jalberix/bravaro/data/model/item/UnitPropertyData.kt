package com.jalberix.bravaro.data.model.item

import java.io.Serializable
import com.jalberix.bravaro.data.model.VideoTimelineModel

/**
 * The app's own properties of a unit: icon rotation, the track speed colours and the video
 * timeline.
 */
data class UnitPropertyData(
    var imageRotation: Int? = null,
    var trackSpeed: String? = null,
    var videoTimeline: VideoTimelineModel? = null
) : Serializable
