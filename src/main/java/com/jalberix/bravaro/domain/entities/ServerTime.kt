package com.jalberix.bravaro.domain.entities

import java.io.Serializable
import java.util.SimpleTimeZone

/**
 * Server time in seconds together with the server's time zone.
 */
data class ServerTime(val seconds: Long, val timeZone: SimpleTimeZone) : Serializable {
    val timeInMs: Long
        get() = seconds * 1000L
}
