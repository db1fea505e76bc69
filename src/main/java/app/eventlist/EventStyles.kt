/*
 * Maps event kinds and trigger types to the drawable and string resource ids that the history list
 * shows. Only unselected row icons and trigger labels differ from one value to the next. Selected
 * rows share a single drawable, and a trigger's icon is the same whether or not its row is
 * selected.
 */
package app.eventlist

import app.trackevents.triggerIconRes
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.TriggerType
import model.EventType

/**
 * The pictures and names of history events: an icon per kind of row (and the one of a selected
 * row), and per trigger of a registered event its icon and its name.
 */
object EventStyles {

    /**
     * Five kinds have their own drawable; every other EventType falls back to the generic history
     * icon.
     */
    fun icon(type: EventType): Int = when (type) {
        EventType.TRIP -> R.drawable.ic_route_start
        EventType.PARKING -> R.drawable.ic_track_map_event_parking
        EventType.SPEEDING -> R.drawable.ic_track_map_event_speedings
        EventType.FUELING -> R.drawable.ic_track_map_event_fuel_filling
        EventType.THEFT -> R.drawable.ic_track_map_event_fuel_drain
        else -> R.drawable.ic_history_event
    }

    /**
     * Both branches return the same drawable, so every type gets an identical selected icon.
     */
    fun selectedIcon(type: EventType): Int = when (type) {
        EventType.TRIP, EventType.PARKING, EventType.SPEEDING, EventType.FUELING, EventType.THEFT ->
            R.drawable.ic_history_event_selected
        else -> R.drawable.ic_history_event_selected
    }

    /** A selected row shows the same picture; the list enlarges it. */
    fun triggerIcon(type: TriggerType, @Suppress("UNUSED_PARAMETER") selected: Boolean): Int = triggerIconRes(type)

    /**
     * This when is an expression with no else branch, so it must cover every TriggerType value. A
     * new trigger type will not compile until it gets a label here.
     */
    fun triggerLabel(type: TriggerType): Int = when (type) {
        TriggerType.AVL_TRIGGER_DRIVER -> R.string.trigger_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.string.trigger_trailer
        TriggerType.AVL_TRIGGER_GEOZONE -> R.string.trigger_geozone
        TriggerType.AVL_TRIGGER_SPEED -> R.string.trigger_speed
        TriggerType.AVL_TRIGGER_SPEED_GIS -> R.string.trigger_speed_gis
        TriggerType.AVL_TRIGGER_ALARM -> R.string.trigger_alarm
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.string.trigger_digital_input
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.string.trigger_msg_param
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.string.trigger_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.string.trigger_outage
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.string.trigger_route_control
        TriggerType.AVL_TRIGGER_SMS -> R.string.trigger_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.string.trigger_interposition
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.string.trigger_messages_counter
        TriggerType.AVL_TRIGGER_ADDRESS -> R.string.trigger_address
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> R.string.trigger_fuel_filling
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.string.trigger_fuel_theft
        TriggerType.AVL_TRIGGER_TAG -> R.string.trigger_tag
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.string.trigger_tag_alarm
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.string.trigger_service_intervals
        TriggerType.AVL_TRIGGER_IDLING -> R.string.trigger_idling
        TriggerType.AVL_TRIGGER_DOWNTIME -> R.string.trigger_downtime
    }
}
