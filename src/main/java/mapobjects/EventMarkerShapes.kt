package mapobjects

/**
 * The parts of an event drawn on a map: each holds the engine's options until it is drawn, then the
 * engine's live object.
 */
class EventMarkerShapes(
    var marker: Any?,
    var endMarker: Any? = null,
    var track: Any? = null,
    var trackOutline: Any? = null
) {
    /** A track with its start and finish markers. */
    constructor(start: Any, finish: Any, track: Any) : this(start, finish, track, null)
}
