package com.jalberix.bravaro.domain.entities.geofences

/**
 * A geofence of a resource with its icon and bounds: (x1, y1)-(x2, y2) and the centre.
 */
data class GeoFenceDomainEntity(
    val geoFenceId: Long,
    val geoFenceResourceId: Long,
    val name: String,
    val iconUrl: String?,
    val description: String?,
    val type: Int?,
    val x1: Double?,
    val y1: Double?,
    val x2: Double?,
    val y2: Double?,
    val centerX: Double?,
    val centerY: Double?
) {
    val id: Long
        get() = geoFenceId

    val resourceId: Long
        get() = geoFenceResourceId

    val icon: String?
        get() = iconUrl
}
