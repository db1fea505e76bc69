package geo

import java.io.Serializable

data class GeoPoint(
    val latitude: Double,
    val longitude: Double
) : Serializable
