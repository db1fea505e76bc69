package app.events

import com.jalberix.bravaro.data.model.Event

/**
 * The kinds of events shown on a track; id is the event's type (Event.STATE_*).
 */
enum class EventType(val id: Int) {
    PARKING(Event.STATE_PARKING),
    FUELING(Event.STATE_LLS),
    SPEEDING(Event.STATE_SPEEDING),
    THEFT(Event.STATE_THEFT),
    REGISTERED_EVENT(Event.STATE_REGISTERED_EVENT);

    companion object {
        fun fromValue(value: Int): EventType? = values().firstOrNull { it.id == value }

        fun fromType(type: Int): EventType =
            fromValue(type) ?: throw IllegalArgumentException("Unknown event type $type")
    }
}
