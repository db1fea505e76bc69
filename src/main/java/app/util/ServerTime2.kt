package app.util

import java.util.SimpleTimeZone

// Server time in seconds together with the server's time zone.
class ServerTime2(val seconds: Long, val timeZone: SimpleTimeZone) {
    /**
     * Milliseconds for Calendar and Date, e.g. 90 seconds gives 90000.
     */
    val millis = seconds * 1000L
}
