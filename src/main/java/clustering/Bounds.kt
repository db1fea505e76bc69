/*
 * Axis-aligned boxes that the quad tree splits at their midpoints and tests points and searches
 * against.
 */
package clustering

/** A box on the unit square, edges included. */
data class Bounds(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {
    val midX: Double
        get() = (minX + maxX) / 2

    val midY: Double
        get() = (minY + maxY) / 2

    fun contains(point: Point2): Boolean {
        return point.x in minX..maxX && point.y in minY..maxY
    }

    fun intersects(other: Bounds): Boolean {
        // Boxes that only touch at an edge or a corner count as intersecting.
        return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY
    }
}
