/*
 * Holds the domain map camera, with the same fields as MapCameraPositionData.
 */
package com.jalberix.bravaro.domain.entities

data class MapCameraPositionDomain(
    val latitude: Double,
    val longitude: Double,
    val zoom: Float
)
