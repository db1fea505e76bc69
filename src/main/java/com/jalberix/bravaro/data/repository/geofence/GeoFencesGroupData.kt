/*
 * Holds a resource's geofence group with the ids of its member geofences.
 */
package com.jalberix.bravaro.data.repository.geofence

data class GeoFencesGroupData(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFences: List<Long>?
)
