package com.jalberix.bravaro.data.repository

/**
 * The stored stream settings of a unit: whether the main map is shown and, by camera, whether
 * its stream is shown and whether the map is shown when it is full screen.
 */
data class UnitStreamsSettingsData(
    val isMainMapVisible: Boolean = true,
    val cameras: List<Camera> = emptyList()
) {
    data class Camera(
        val id: Int,
        val name: String,
        val isVisible: Boolean,
        val isEnabled: Boolean = true,
        val mapVisibleOnFullScreen: Boolean? = null
    )
}
