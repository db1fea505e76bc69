package app.location

import app.data.LocationTracker
import app.event.EventPublisher
import app.event.EventType
import com.jalberix.bravaro.domain.entities.Location

/**
 * Tracks the device's location while started and tells listeners of each new one.
 */
class LocationRepositoryImpl(
    private val locationProvider: LocationProvider,
    private val eventObservable: EventPublisher
) : LocationTracker {

    private var location: Location? = null

    override fun startTracking() {
        location = locationProvider.lastLocation()
        locationProvider.start {
            location = it
            eventObservable.publish(EventType.LOCATION_UPDATE)
        }
    }

    override fun getLocation(): Location? = location ?: locationProvider.lastLocation()

    override fun stopTracking() {
        locationProvider.stop()
    }
}
