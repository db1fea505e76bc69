/*
 * Holds a bare latitude and longitude pair.
 */
package com.jalberix.bravaro.domain.entities

data class Location(
    val latitude: Double,
    val longitude: Double
)
