/*
 * Wraps LocationManager. start replaces any earlier listener with one registered on every enabled
 * provider, with fixes delivered on the main looper, and stop removes it. lastLocation picks the
 * newest cached fix across enabled providers.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.jalberix.bravaro.domain.entities.Location

/**
 * The device's location from the platform's location manager (GPS and network). Without the
 * location permission no location is given.
 */
class DeviceLocationProvider(context: Context) : LocationProvider {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationListener? = null

    @SuppressLint("MissingPermission")
    override fun start(listener: (Location) -> Unit) {
        // Stopping first keeps at most one listener registered per instance.
        stop()
        val platformListener = LocationListener { listener(Location(it.latitude, it.longitude)) }
        this.listener = platformListener
        try {
            manager.getProviders(true).forEach {
                // A minimum distance of 0 means updates are limited only by the time interval.
                manager.requestLocationUpdates(it, UPDATE_INTERVAL_MS, 0f, platformListener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            // With the permission missing, no listener is kept and the callback gets nothing.
            this.listener = null
        }
    }

    override fun stop() {
        listener?.let { manager.removeUpdates(it) }
        listener = null
    }

    @SuppressLint("MissingPermission")
    override fun lastLocation(): Location? = try {
        // The newest fix by timestamp wins across providers, for example a network fix five
        // minutes newer than the GPS one. With no cached fixes the result is null.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?.let { Location(it.latitude, it.longitude) }
    } catch (e: SecurityException) {
        null
    }

    private companion object {
        /**
         * Five seconds between updates for each provider.
         */
        const val UPDATE_INTERVAL_MS = 5_000L
    }
}
