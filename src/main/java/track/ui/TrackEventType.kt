package track.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.Event

/**
 * The kinds of markers a track can show. type is the unit event type (Event.STATE_*) a marker is
 * built from; IMAGES and VIDEO come from no unit event.
 */
enum class TrackEventType(
    val type: Int?,
    @get:DrawableRes val markerIconRes: Int,
    @get:DrawableRes val backgroundIconRes: Int,
    val color: Color,
    val blinkColor: Color,
) {
    FUEL_DRAINS(
        Event.STATE_THEFT,
        R.drawable.ic_track_marker_fuel_drains,
        R.drawable.ic_track_background_event_alarm_32,
        ALARM_COLOR,
        ALARM_BLINK_COLOR
    ),
    FUEL_FILLING(
        Event.STATE_LLS,
        R.drawable.ic_track_marker_fuel_filling,
        R.drawable.ic_track_background_event_normal_32,
        NORMAL_COLOR,
        NORMAL_BLINK_COLOR
    ),
    REGISTERED_EVENTS(
        Event.STATE_REGISTERED_EVENT,
        R.drawable.ic_track_marker_parameter_in_message,
        R.drawable.ic_track_background_event_normal_32,
        NORMAL_COLOR,
        NORMAL_BLINK_COLOR
    ),
    SPEEDING(
        Event.STATE_SPEEDING,
        R.drawable.ic_track_marker_spiding,
        R.drawable.ic_track_background_event_alarm_32,
        ALARM_COLOR,
        ALARM_BLINK_COLOR
    ),
    PARKING(
        Event.STATE_PARKING,
        R.drawable.ic_track_marker_off_time,
        R.drawable.ic_track_background_event_normal_32,
        NORMAL_COLOR,
        NORMAL_BLINK_COLOR
    ),
    IMAGES(
        null,
        R.drawable.ic_track_marker_sensor_value,
        R.drawable.ic_track_background_event_normal_32,
        NORMAL_COLOR,
        NORMAL_BLINK_COLOR
    ),
    VIDEO(
        null,
        R.drawable.ic_track_marker_sensor_value,
        R.drawable.ic_track_background_event_normal_32,
        NORMAL_COLOR,
        NORMAL_BLINK_COLOR
    );

    companion object {
        /** The marker type of a unit event type, or null when no marker shows it. */
        fun fromType(type: Int): TrackEventType? = entries.firstOrNull { it.type == type }
    }
}

private val NORMAL_COLOR = Color(0xFF1E88E5)
private val NORMAL_BLINK_COLOR = Color(0xFF90CAF9)
private val ALARM_COLOR = Color(0xFFE53935)
private val ALARM_BLINK_COLOR = Color(0xFFEF9A9A)
