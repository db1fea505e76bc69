/*
 * Loads a unit's messages for a time span from the item remote API, using the session id, and
 * converts each message to a Position. It also keeps the set of unit ids marked favourite, in
 * memory only.
 */
package app.events

import app.batch.BatchRemote
import app.data.PositionRepository
import app.session.SessionLocal
import app.units2.RemoteApi
import app.units2.UnitStore
import app.units2.toPosition
import com.jalberix.bravaro.domain.entities.Position

/**
 * A unit's message positions of an interval from the server, and the units marked favourite.
 */
class EventsRepositoryImpl(
    private val eventsRemote: EventsRemote,
    private val batchRemote: BatchRemote,
    private val itemRemote: RemoteApi,
    private val itemLocal: UnitStore,
    private val session: SessionLocal
) : PositionRepository {

    private val favorites = HashSet<Long>()

    override fun getPositions(unitId: Long, from: Long, to: Long): List<Position> =
        itemRemote.loadMessages(session.sid(), unitId, from, to).map { it.toPosition() }

    override fun setFavorite(id: Long, selected: Boolean) {
        // Adding an id twice, or removing one that is absent, changes nothing, because the set
        // holds each id once.
        if (selected) favorites += id else favorites -= id
    }
}
