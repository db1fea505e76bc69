package com.jalberix.bravaro.data.repository.gis

/**
 * The details of a geofence as loaded: its shape (type, points, wParam), colour, zooms, area and
 * perimeter.
 */
data class GeoFenceDetailsData(
    val resourceId: Long,
    val geoFenceId: Long,
    val name: String? = null,
    val description: String? = null,
    val color: Int? = null,
    val minVisibleZoom: Int? = null,
    val maxVisibleZoom: Int? = null,
    val area: Double? = null,
    val perimeter: Double? = null,
    val type: Int? = null,
    val flags: Int? = null,
    val wParam: Int? = null,
    val points: List<GeoFencePointData> = emptyList()
)
