package com.jalberix.bravaro.data.model

/**
 * An address found for a point.
 */
data class AddressData(
    val latitude: Double,
    val longitude: Double,
    val name: String
)
