/*
 * Pairs each notification trigger with its server string in type; no lookup from a string is
 * defined here.
 */
package com.jalberix.bravaro.domain.entities

/**
 * The trigger type of a notification, with its name on the server.
 */
enum class NotificationType(val type: String) {
    SOS("alarm"),
    GEOFENCES("geozone"),
    SPEED("speed"),
    SPEED_GIS("speed_gis"),
    PARAMETER_IN_MESSAGE("msg_param"),
    DIGITAL_INPUT("digital_input"),
    SENSOR_VALUE("sensor_value"),
    OUTAGE("outage"),
    /**
     * IDLE ("idle") and IDLING ("idling") are separate constants with different server strings.
     */
    IDLE("idle"),
    SMS("sms"),
    INTERPOSITION("interposition"),
    ADDRESS("address"),
    MESSAGES_COUNTER("messages_counter"),
    FUEL_FILLING("fuel_filling"),
    FUEL_THEFT("fuel_theft"),
    ROUTE_CONTROL("route_control"),
    DRIVER("driver"),
    TRAILER("trailer"),
    TAG("tag"),
    TAG_ALARM("tag_alarm"),
    SERVICE_INTERVALS("service_intervals"),
    IDLING("idling"),
    DOWNTIME("downtime")
}
