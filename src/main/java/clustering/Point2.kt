package clustering

/** A point on the unit square that clustering works on. */
data class Point2(val x: Double, val y: Double)
