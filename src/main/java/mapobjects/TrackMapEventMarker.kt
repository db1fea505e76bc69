package mapobjects

import com.jalberix.bravaro.domain.entities.UnitEvent

/** A point of a track on the map: an event's place or a plain track point. */
class TrackMapEventMarker(
    var latitude: Double,
    var longitude: Double,
    val event: UnitEvent? = null
) {
    var mapObject: Any? = null
    var tag: Any? = null

    companion object {
        /** The event's place: its own coordinates when it has them, else where it starts. */
        fun fromEvent(event: UnitEvent): TrackMapEventMarker {
            val latitude = event.latitude ?: event.from?.latitude ?: 0.0
            val longitude = event.longitude ?: event.from?.longitude ?: 0.0
            return TrackMapEventMarker(latitude, longitude, event).also { it.tag = event }
        }

        fun create(latitude: Double, longitude: Double): TrackMapEventMarker {
            return TrackMapEventMarker(latitude, longitude)
        }
    }
}
