package com.jalberix.bravaro.domain.entities.video

/**
 * Which streams of a unit are shown, and whether the main map is shown beside them.
 */
class UnitStreamsSettings {
    var isMainMapVisible: Boolean = true
    var camerasList: MutableList<StreamCamera> = mutableListOf()
}
