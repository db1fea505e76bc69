package mapobjects

/** An event of a unit's history on the map, as its parts (see [EventMarkerShapes]). */
class EventMarker(val parts: EventMarkerShapes) {
    var tag: Any? = null
}
