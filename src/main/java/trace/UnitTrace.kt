package trace

import geo.GeoPoint

/**
 * The recent path of a unit, split into segments; [mapObject] holds what a map engine drew for it.
 */
class UnitTrace(val unitId: Long) {
    val segments: MutableMap<Int, MutableList<GeoPoint>> = LinkedHashMap()
    var mapObject: Any? = null
}
