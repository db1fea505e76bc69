/*
 * Maps each kind of track event to the string that identifies it and to two drawable resources:
 * one for its map marker and one for the background behind that marker. Lookup runs one way.
 * findByEventTypeName turns a raw type string into a constant, and callers then read the icon ids
 * off that constant. Four of the eighteen constants use the alarm background: SPEED, ALARM_SOS,
 * CONNECTION_LOSS and FUEL_DRAIN. The other fourteen use the normal one.
 */
package track.ui

import androidx.annotation.DrawableRes
import br.rastreasul.rastreasul.R

/**
 * Lookup matches on eventTypeName, so each value must stay distinct across constants. Several keys
 * differ from the constant names, such as OFF_TIME with idle, FUEL_DRAIN with fuel_theft and
 * PASSENGER_ACTIVITY with tag.
 */
enum class TrackEventType2(
	val eventTypeName: String,
	@get:DrawableRes val markerIconRes: Int,
	@get:DrawableRes val backgroundIconRes: Int
) {

	SPEED(
		eventTypeName = "speed",
		markerIconRes = R.drawable.ic_track_marker_spiding,
		backgroundIconRes = R.drawable.ic_track_background_event_alarm_32
	),

	ALARM_SOS(
		eventTypeName = "alarm",
		markerIconRes = R.drawable.ic_track_marker_alarm_sos,
		backgroundIconRes = R.drawable.ic_track_background_event_alarm_32,
	),

	PARAMETER_IN_MESSAGE(
		eventTypeName = "msg_param",
		markerIconRes = R.drawable.ic_track_marker_parameter_in_message,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	CONNECTION_LOSS(
		eventTypeName = "outage",
		markerIconRes = R.drawable.ic_track_marker_connection_loss,
		backgroundIconRes = R.drawable.ic_track_background_event_alarm_32
	),

	SMS(
		eventTypeName = "sms",
		markerIconRes = R.drawable.ic_track_marker_sms,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	ADDRESS(
		eventTypeName = "address",
		markerIconRes = R.drawable.ic_track_marker_address,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	FUEL_FILLING(
		eventTypeName = "fuel_filling",
		markerIconRes = R.drawable.ic_track_marker_fuel_filling,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	/**
	 * ROUTE_PROGRESS is found under route_control, and GEOFENCE below it under geozone.
	 */
	ROUTE_PROGRESS(
		eventTypeName = "route_control",
		markerIconRes = R.drawable.ic_track_marker_route_progress,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	GEOFENCE(
		eventTypeName = "geozone",
		markerIconRes = R.drawable.ic_track_marker_geofence,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	DIGITAL_INPUT(
		eventTypeName = "digital_input",
		markerIconRes = R.drawable.ic_track_marker_digital_input,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	SENSOR_VALUE(
		eventTypeName = "sensor_value",
		markerIconRes = R.drawable.ic_track_marker_sensor_value,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	OFF_TIME(
		eventTypeName = "idle",
		markerIconRes = R.drawable.ic_track_marker_off_time,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	INTERPOSITION_OF_UNITS(
		eventTypeName = "interposition",
		markerIconRes = R.drawable.ic_track_marker_interposition_of_units,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	EXCESS_OF_MESSAGES(
		eventTypeName = "msgs_counter",
		markerIconRes = R.drawable.ic_track_marker_excess_of_messages,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	FUEL_DRAIN(
		eventTypeName = "fuel_theft",
		markerIconRes = R.drawable.ic_track_marker_fuel_drains,
		backgroundIconRes = R.drawable.ic_track_background_event_alarm_32
	),

	DRIVER(
		eventTypeName = "driver",
		markerIconRes = R.drawable.ic_track_marker_driver,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	PASSENGER_ACTIVITY(
		eventTypeName = "tag",
		markerIconRes = R.drawable.ic_track_marker_passenger_activity,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),

	MAINTENANCE(
		eventTypeName = "service_intervals",
		markerIconRes = R.drawable.ic_track_marker_maintenance,
		backgroundIconRes = R.drawable.ic_track_background_event_normal_32
	),
	/**
	 * This semicolon closes the constant list, and the companion object needs it before it can
	 * follow.
	 */
	;

	companion object {
		/**
		 * This returns the first constant in declaration order whose eventTypeName matches, or
		 * null if none does.
		 */
		fun findByEventTypeName(triggerType: String): TrackEventType2? {
			// Matching is exact and case-sensitive, so Speed, or speed with surrounding spaces,
			// yields null. values() builds a fresh array on each call, and the search scans it
			// linearly.
			return values().find { it.eventTypeName == triggerType }
		}
	}

}
