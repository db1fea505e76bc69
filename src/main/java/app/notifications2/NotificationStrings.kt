/*
 * Maps a NotificationType to localized title and text strings from app resources. Titles cover
 * many types, with pairs such as SPEED and SPEED_GIS sharing one string, while texts cover only
 * five types. Any type without a branch throws IllegalArgumentException, so callers must pass only
 * types the chosen function handles.
 */
package app.notifications2

import android.content.Context
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationType

/**
 * Each branch reads a fixed resource string for the current locale of context; nothing is
 * formatted with values.
 */
fun getNotificationTitle(context: Context, type: NotificationType): String {
    return when (type) {
        NotificationType.SOS -> context.getString(R.string.notification_alarm_name)
        NotificationType.GEOFENCES -> context.getString(R.string.notification_geofences_name)
        NotificationType.SPEED, NotificationType.SPEED_GIS -> {
            context.getString(R.string.notification_speed_name)
        }
        NotificationType.PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_name)
        NotificationType.DIGITAL_INPUT -> context.getString(R.string.notification_digital_input)
        NotificationType.SENSOR_VALUE -> context.getString(R.string.notification_sensor_value)
        NotificationType.OUTAGE -> context.getString(R.string.notification_outage)
        NotificationType.IDLE -> context.getString(R.string.notification_idle)
        NotificationType.SMS -> context.getString(R.string.notification_sms)
        NotificationType.INTERPOSITION -> context.getString(R.string.notification_interposition)
        NotificationType.ADDRESS -> context.getString(R.string.notification_address)
        NotificationType.MESSAGES_COUNTER -> context.getString(R.string.notification_messages_counter)
        NotificationType.FUEL_FILLING -> context.getString(R.string.notification_fuel_filling)
        NotificationType.FUEL_THEFT -> context.getString(R.string.notification_fuel_theft)
        NotificationType.ROUTE_CONTROL -> context.getString(R.string.notification_route_control)
        NotificationType.DRIVER -> context.getString(R.string.notification_driver)
        NotificationType.TRAILER -> context.getString(R.string.notification_trailer)
        NotificationType.TAG -> context.getString(R.string.notification_tag)
        NotificationType.TAG_ALARM -> context.getString(R.string.notification_tag_alarm)
        NotificationType.SERVICE_INTERVALS -> context.getString(R.string.notification_service_intervals)
        // IDLING and DOWNTIME share notification_idle_1, a different string from the one IDLE
        // uses.
        NotificationType.IDLING, NotificationType.DOWNTIME -> context.getString(R.string.notification_idle_1)
        else -> {
            // The message reports type.type rather than the enum constant name.
            throw IllegalArgumentException("Type ${type.type} not supported")
        }
    }
}

/**
 * Handles only SOS, GEOFENCES, SPEED, SPEED_GIS and PARAMETER_IN_MESSAGE. A type such as IDLE has
 * a title but throws here, so a caller needing both must stay within this narrower set.
 */
fun getNotificationText(context: Context, currentType: NotificationType): String {
    return when (currentType) {
        NotificationType.SOS -> context.getString(R.string.notification_alarm_text)
        NotificationType.GEOFENCES -> context.getString(R.string.notification_geofences_text)
        NotificationType.SPEED, NotificationType.SPEED_GIS -> {
            context.getString(R.string.notification_speed_text)
        }
        NotificationType.PARAMETER_IN_MESSAGE -> context.getString(R.string.notification_param_in_msg_text)
        else -> {
            throw IllegalArgumentException("Type ${currentType.type} not supported")
        }
    }
}
