package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData

/**
 * The geofences found at a point.
 */
data class ZoneData(
    val latitude: Double,
    val longitude: Double,
    val zones: MutableList<GeoFenceDetailsData>
)
