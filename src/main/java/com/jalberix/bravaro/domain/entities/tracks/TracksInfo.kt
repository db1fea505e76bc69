package com.jalberix.bravaro.domain.entities.tracks

import com.jalberix.bravaro.domain.entities.Point

/**
 * What the server says of a built track: its layer, bounds, message count, first and last
 * points, mileage (km) and maximal speed.
 */
data class TracksInfo(
    val layerName: String?,
    val southwestLat: Double?,
    val southwestLon: Double?,
    val northeastLat: Double?,
    val northeastLon: Double?,
    val messagesCount: Int?,
    val firstPosition: Point?,
    val lastPosition: Point?,
    val mileage: Double,
    val maxSpeed: Int?
) {
    val mileageInKm: Double
        get() = mileage
}
