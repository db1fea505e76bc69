/*
 * Turns server trigger names into constants through the companion lookups, which compare the
 * trigger string and not the constant name.
 */
package com.jalberix.bravaro.data.model

/**
 * The trigger of a registered event, with its name on the server.
 */
enum class TriggerType(val trigger: String) {
    AVL_TRIGGER_DRIVER("driver"),
    AVL_TRIGGER_TRAILER("trailer"),
    AVL_TRIGGER_GEOZONE("geozone"),
    AVL_TRIGGER_SPEED("speed"),
    AVL_TRIGGER_SPEED_GIS("speed_gis"),
    AVL_TRIGGER_ALARM("alarm"),
    AVL_TRIGGER_DIGITAL_INPUT("digital_input"),
    AVL_TRIGGER_MSG_PARAM("msg_param"),
    AVL_TRIGGER_SENSOR_VALUE("sensor_value"),
    AVL_TRIGGER_OUTAGE("outage"),
    AVL_TRIGGER_ROUTE_CONTROL("route_control"),
    AVL_TRIGGER_SMS("sms"),
    AVL_TRIGGER_INTERPOSITION("interposition"),
    AVL_TRIGGER_MESSAGES_COUNTER("messages_counter"),
    AVL_TRIGGER_ADDRESS("address"),
    AVL_TRIGGER_FUEL_FILLING("fuel_filling"),
    AVL_TRIGGER_FUEL_THEFT("fuel_theft"),
    AVL_TRIGGER_TAG("tag"),
    AVL_TRIGGER_TAG_ALARM("tag_alarm"),
    AVL_TRIGGER_SERVICE_INTERVALS("service_intervals"),
    AVL_TRIGGER_IDLING("idling"),
    AVL_TRIGGER_DOWNTIME("downtime");

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose trigger equals
         * value exactly, so "speed" gives AVL_TRIGGER_SPEED, while "SPEED" or an unknown name
         * gives null.
         */
        fun fromString(value: String): TriggerType? = values().firstOrNull { it.trigger == value }

        /**
         * Runs the same lookup as fromString under a second name.
         */
        fun fromTrigger(value: String): TriggerType? = fromString(value)
    }
}
