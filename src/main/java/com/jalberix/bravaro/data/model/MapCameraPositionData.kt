/*
 * Holds a stored map camera: the centre latitude and longitude with the zoom level.
 */
package com.jalberix.bravaro.data.model

data class MapCameraPositionData(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float
)
