package com.jalberix.bravaro.remote.model

/**
 * A geofence of a resource as the server describes it, with its bounding box.
 */
data class GeoFence(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val icon: String,
    val description: String,
    val type: Int,
    val bound: GeoFenceRect?
)
