/*
 * Lists the unit info sections and turns stored section names back into these constants.
 */
package com.jalberix.bravaro.data.model

/**
 * The sections of the unit info screen.
 */
enum class InfoSectionType {
    COUNTERS,
    PROFILE,
    PARAMETERS,
    TRAILERS,
    DRIVERS,
    ALTITUDE,
    SENSORS,
    SATELLITES,
    HARDWARE,
    CUSTOM_FIELDS;

    companion object {
        /**
         * Matches the exact, case-sensitive constant name; any other text, such as "counters",
         * gives null.
         */
        fun fromString(value: String): InfoSectionType? = values().firstOrNull { it.name == value }
    }
}
