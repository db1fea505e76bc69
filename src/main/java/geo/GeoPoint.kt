package geo

import java.io.Serializable

/**
 * A point on the map; a unit's position also carries its altitude and satellite count.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double? = null,
    val satellites: Int? = null
) : Serializable
