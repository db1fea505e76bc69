package app.events

import com.jalberix.bravaro.data.model.item.Point

/**
 * The server's calls on a unit's messages.
 */
interface EventsRemote {

    /** The positions of the unit's messages from timeFrom to timeTo (seconds), in time order. */
    fun getTrack(unitId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point>
}
