package com.jalberix.bravaro.domain.entities.geofences

/**
 * The details of a geofence. Points, type, flags, wParam and icon are set after construction.
 */
class GeoFenceDetails(
    val resourceId: Long,
    val geoFenceId: Long,
    val name: String,
    val color: Int?,
    val area: Double?,
    val minVisibleZoom: Int?,
    val maxVisibleZoom: Int?,
    val perimeter: Double?,
    val description: String?,
    var groupsForThisGeofence: List<GeoFencesGroup>? = null
) {
    var points: List<GeoFencePoint> = emptyList()
    var type: Int? = null
    var flags: Int? = null
    var wParam: Int? = null
    var icon: String = ""
    var measure: Int? = null
}
