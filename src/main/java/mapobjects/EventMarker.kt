package mapobjects

import clustering.ClusterItem
import com.jalberix.bravaro.domain.entities.UnitEvent

/**
 * An event of a unit's history on the map, as its parts (see [EventMarkerShapes]). It clusters at
 * the place of its event (the [tag]): the event's own coordinates, else where it starts.
 */
class EventMarker(val parts: EventMarkerShapes) : ClusterItem {
    var tag: Any? = null

    override val latitude: Double
        get() = (tag as? UnitEvent)?.let { it.latitude ?: it.from?.latitude } ?: 0.0

    override val longitude: Double
        get() = (tag as? UnitEvent)?.let { it.longitude ?: it.from?.longitude } ?: 0.0
}
