package app.location

import com.jalberix.bravaro.domain.entities.Location

/**
 * The device's location source: hands each new location to the listener between start and stop.
 */
interface LocationProvider {
    fun start(listener: (Location) -> Unit)

    fun stop()

    /** The last known location, if the device has one. */
    fun lastLocation(): Location?
}
