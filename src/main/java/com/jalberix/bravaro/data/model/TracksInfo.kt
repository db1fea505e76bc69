package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.model.item.Point

/**
 * What the server says of a built track: the layer name, its bounds (top and bottom latitudes,
 * right and left longitudes), the message count, the first and last messages, mileage (meters)
 * and the maximal speed.
 */
class TracksInfo(
    name: String,
    top: Double,
    right: Double,
    bottom: Double,
    left: Double,
    messageCount: Int,
    val mileage: Double?,
    speedMax: Int,
    first: Point,
    last: Point
) {
    val layerName: String = name
    val northeastLat: Double = top
    val northeastLon: Double = right
    val southwestLat: Double = bottom
    val southwestLon: Double = left
    val messagesCount: Int = messageCount
    val maxSpeed: Int = speedMax
    val firstPosition: Point = first
    val lastPosition: Point = last
}
