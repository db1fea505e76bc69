/*
 * Holds a bounding box by its minimum and maximum coordinates and its center.
 */
package com.jalberix.bravaro.remote.model

data class GeoFenceRect(
    val minX: Double,
    val minY: Double,
    val maxX: Double,
    val maxY: Double,
    val centerX: Double,
    val centerY: Double
)
