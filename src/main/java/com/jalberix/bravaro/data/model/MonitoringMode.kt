package com.jalberix.bravaro.data.model

/**
 * Which units the monitoring shows; mode is the value of the user's monitoring mode property.
 */
enum class MonitoringMode(val mode: Int) {
    NOT_SET(-1),
    ALL(0),
    MANUAL(1),
    WEB(2)
}
