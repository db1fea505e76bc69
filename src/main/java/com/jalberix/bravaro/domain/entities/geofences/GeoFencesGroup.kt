/*
 * A resource's geofence group with the ids of its member geofences.
 */
package com.jalberix.bravaro.domain.entities.geofences

data class GeoFencesGroup(
    val geoFencesGroupId: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFencesIds: List<Long>?
)
