package com.jalberix.bravaro.domain.entities.video

/**
 * A camera (channel) of a unit and whether its stream is shown, and whether the map is shown
 * when the stream is full screen.
 */
data class StreamCamera(
    val id: Int,
    val name: String,
    var isVisible: Boolean,
    val isEnabled: Boolean = true,
    val mapVisibleOnFullScreen: Boolean? = null
) {
    var mapOnFullScreenVisible: Boolean? = mapVisibleOnFullScreen

    val isMapVisibleOnFullScreen: Boolean?
        get() = mapOnFullScreenVisible
}
