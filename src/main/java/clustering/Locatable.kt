package clustering

import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.sin

/** Something with a place on the map; [point] is that place on the unit square (Web Mercator). */
interface Locatable {
    val latitude: Double
    val longitude: Double

    val point: Point2
        get() {
            val sinLat = sin(latitude.coerceIn(-85.05112878, 85.05112878) * PI / 180.0)
            val y = 0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)
            return Point2((longitude + 180.0) / 360.0, y)
        }
}
