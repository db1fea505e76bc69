/*
 * Holds a named group of a resource that lists its geofences by id.
 */
package com.jalberix.bravaro.remote.model

data class GeoFencesGroup(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String,
    val geoFences: List<Long>
)
