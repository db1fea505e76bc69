package app.eventlist

import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.TriggerType
import model.EventType

/**
 * The pictures and names of history events: an icon per kind of row (and the one of a selected
 * row), and per trigger of a registered event its icon and its name.
 */
object EventStyles {

    fun icon(type: EventType): Int = when (type) {
        EventType.TRIP -> R.drawable.ic_route_start
        EventType.PARKING -> R.drawable.ic_track_map_event_parking
        EventType.SPEEDING -> R.drawable.ic_track_map_event_speedings
        EventType.FUELING -> R.drawable.ic_track_map_event_fuel_filling
        EventType.THEFT -> R.drawable.ic_track_map_event_fuel_drain
        else -> R.drawable.ic_history_event
    }

    fun selectedIcon(type: EventType): Int = when (type) {
        EventType.TRIP, EventType.PARKING, EventType.SPEEDING, EventType.FUELING, EventType.THEFT ->
            R.drawable.ic_history_event_selected
        else -> icon(type)
    }

    /** A selected row shows the same picture; the list enlarges it. */
    fun triggerIcon(type: TriggerType, @Suppress("UNUSED_PARAMETER") selected: Boolean): Int = when (type) {
        TriggerType.AVL_TRIGGER_DRIVER -> R.drawable.ic_track_map_reg_event_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.drawable.ic_track_map_reg_event_trailer
        TriggerType.AVL_TRIGGER_GEOZONE -> R.drawable.ic_track_map_reg_event_geofence
        TriggerType.AVL_TRIGGER_SPEED -> R.drawable.ic_track_map_reg_event_speed
        TriggerType.AVL_TRIGGER_SPEED_GIS -> R.drawable.ic_track_map_reg_event_speed
        TriggerType.AVL_TRIGGER_ALARM -> R.drawable.ic_track_map_reg_event_sos
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.drawable.ic_track_map_reg_event_digital_input
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.drawable.ic_track_map_reg_event_msg_param
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.drawable.ic_track_map_reg_event_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.drawable.ic_track_map_reg_event_outage
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.drawable.ic_track_map_reg_event_rote
        TriggerType.AVL_TRIGGER_SMS -> R.drawable.ic_track_map_reg_event_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.drawable.ic_track_map_reg_event_interposition
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.drawable.ic_track_map_reg_event_messages_counter
        TriggerType.AVL_TRIGGER_ADDRESS -> R.drawable.ic_track_map_reg_event_address
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> R.drawable.ic_track_map_reg_event_fuel_filling
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.drawable.ic_track_map_reg_event_fuel_drain
        TriggerType.AVL_TRIGGER_TAG -> R.drawable.ic_track_map_reg_event_passanger_activity
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.drawable.ic_track_map_reg_event_passanger_sos
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.drawable.ic_track_map_reg_event_maintaince
        TriggerType.AVL_TRIGGER_IDLING -> R.drawable.ic_track_map_reg_event_idling
        TriggerType.AVL_TRIGGER_DOWNTIME -> R.drawable.ic_track_map_reg_event_idling
    }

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
