/*
 * Follows the device's position through Android's LocationManager while started: start registers
 * one shared listener with each enabled provider, and every fix replaces lastLocation and
 * publishes LOCATION_UPDATE. stop unregisters that listener from all providers. Without a location
 * service or permission, start does nothing.
 */
package location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import app.event.EventPublisher
import app.event.EventType
import com.jalberix.bravaro.domain.entities.Location

/**
 * The device's own location: while started it follows the GPS and network providers (those the
 * app may use), keeps the latest fix and publishes LOCATION_UPDATE for each one.
 */
class LocationTracker(
    private val context: Context,
    private val eventPublisher: EventPublisher
) {
    @Volatile
    var lastLocation: Location? = null
        private set

    private val manager: LocationManager? get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private val listener = LocationListener { fix ->
        lastLocation = Location(fix.latitude, fix.longitude)
        eventPublisher.publish(EventType.LOCATION_UPDATE)
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private fun permitted(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    fun start() {
        val manager = manager ?: return
        if (!permitted()) return
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!manager.isProviderEnabled(provider)) continue
            // GPS is checked first, so when no fix is held yet, a cached GPS location takes
            // precedence over the network one.
            if (lastLocation == null) {
                manager.getLastKnownLocation(provider)?.let { lastLocation = Location(it.latitude, it.longitude) }
            }
            // Both providers share one listener, so the newest fix from either replaces
            // lastLocation; updates arrive on the main looper.
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, listener, Looper.getMainLooper())
        }
    }

    fun stop() {
        manager?.removeUpdates(listener)
    }

    private companion object {
        const val UPDATE_INTERVAL_MS = 5000L
        const val UPDATE_DISTANCE_M = 5f
    }
}
