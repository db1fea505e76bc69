package com.jalberix.bravaro.data.repository.geofence

/**
 * A geofence of a resource with its icon and bounding box; isVisible tells whether it is shown on
 * the map.
 */
data class GeoFenceData(
    val geoFenceId: Long,
    val resourceId: Long,
    val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?,
    val isVisible: Boolean = true
)
