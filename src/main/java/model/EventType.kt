package model

import com.jalberix.bravaro.data.model.Event

/**
 * The kinds of rows of a unit's event history; id (also code) is the event's type
 * (Event.STATE_*), EVENT_DIVIDER marks a day divider row.
 */
enum class EventType(val id: Int) {
    TOTAL(Event.STATE_TOTAL),
    TRIP(Event.STATE_TRIP),
    PARKING(Event.STATE_PARKING),
    SPEEDING(Event.STATE_SPEEDING),
    FUELING(Event.STATE_LLS),
    THEFT(Event.STATE_THEFT),
    IGNITION(Event.STATE_IGNITION),
    REGISTERED_EVENT(Event.STATE_REGISTERED_EVENT),
    TOTAL_IGNITION(Event.STATE_TOTAL_IGNITION),
    TOTAL_REGISTERED_EVENT(Event.STATE_TOTAL_REGISTERED_EVENT),
    EVENT_DIVIDER(EVENT_DIVIDER_ID);

    val code: Int
        get() = id

    companion object {
        fun fromType(type: Int): EventType? = values().firstOrNull { it.id == type }

        fun fromCode(code: Int): EventType? = fromType(code)
    }
}

private const val EVENT_DIVIDER_ID = 11
