/*
 * Turns coordinates into address text by checking a local cache first and otherwise asking a
 * remote source, then writing its results back to the cache. getFormattedAddress does the remote
 * call on the caller's thread and returns the first name. getAddress returns null on a miss and
 * queues the position for a debounced background batch. That batch publishes ADDRESS_UPDATE when
 * it finishes so listeners can query again. Session settings supply the id, units, offsets, locale
 * and provider for every request.
 */
package app.gis

import app.data.AddressResolver
import app.event.EventPublisher
import app.event.EventType
import app.mappers.toData
import app.session.SessionLocal
import com.jalberix.bravaro.data.model.AddressData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GisDataRepository(
    private val gisLocal: AddressLocalSource,
    private val gisRemote: GisRemoteSource,
    private val session: SessionLocal,
    private val eventObservable: EventPublisher,
) : AddressResolver {

    private val scope = CoroutineScope(Dispatchers.Default)
    private var addressJob: Job? = null
    /**
     * Positions waiting for the next batch; locking on this list also guards addressJob.
     */
    private val pendingPositions = mutableListOf<Position>()

    /**
     * Returns the raster provider for the current map URL only if the session lists it, else an
     * empty string; e.g. a URL containing map_yandex gives yandex when a yandex provider is
     * listed.
     */
    private fun resolveProvider(): String {
        val providers = session.mapProviders
        val rawUrl = session.getMapUrl()
        val provider = MapProviderResolver.rasterProviderForUrl(rawUrl)
        return if (providers.any { it.provider == provider }) provider else ""
    }

    private fun resolveAddress(position: Position, distanceMeasure: String) {
        synchronized(pendingPositions) {
        pendingPositions.add(position)
        // While a job is active no new one starts, and the position waits for that job's snapshot
        // or, if the snapshot was already taken, for a job launched by a later call.
        if (addressJob != null && addressJob!!.isActive) return

        addressJob = scope.launch {
            // Debounce: wait for 500ms to collect points
            delay(500)

            // Snapshot and clear under the lock so positions added afterwards go to the next
            // batch.
            val batch = synchronized(pendingPositions) {
                pendingPositions.toList().also { pendingPositions.clear() }
            }

            try {
                val sid = session.sid()
                // Identical coordinates are sent once.
                val normalized = batch.distinctBy { it.latitude to it.longitude }
                val components = gisRemote.getAddresses(
                    sessionId = sid,
                    locations = normalized.toData(),
                    distanceUnits = session.getDistanceUnits(),
                    distanceOffset = session.getDistanceOffset(),
                    timezoneOffset = session.getTimezoneOffset(),
                    provider = resolveProvider(),
                    locale = session.getLocale(),
                    units = session.getUnits(),
                    format = distanceMeasure,
                )

                storeAddresses(components)
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                // Published on success and failure alike, so listeners always get a signal after a
                // batch.
                eventObservable.publish(EventType.ADDRESS_UPDATE)
            }
        }
        }
    }

    private fun storeAddresses(components: List<AddressData>) {
        components.forEach { address -> gisLocal.saveAddress(address) }
    }

    /**
     * Blocks on the remote request on a cache miss, and remote exceptions are not caught here; all
     * results are cached, but only the first name is returned.
     */
    override fun getFormattedAddress(latitude: Double, longitude: Double): String? {
        var address = gisLocal.findAddress(latitude, longitude)

        if (address == null) {
            val components = gisRemote.getAddresses(
                sessionId = session.sid(),
                locations = listOf(PositionData(latitude, longitude, 0.0, 0, 0, 0, 0L, null)),
                distanceUnits = session.getDistanceUnits(),
                distanceOffset = session.getDistanceOffset(),
                timezoneOffset = session.getTimezoneOffset(),
                provider = resolveProvider(),
                locale = session.getLocale(),
                units = session.getUnits(),
            )

            if (components.isNotEmpty()) {
                storeAddresses(components)
                address = components.first().name
            }
        }

        return address
    }

    /**
     * A hit returns one Address with the cached name and a null color; a miss schedules a
     * background lookup and returns null.
     */
    override fun getAddress(position: Position, distanceMeasureForAddressString: String): List<Address>? {
        val name = gisLocal.findAddress(position.latitude, position.longitude)
        return if (name != null) {
            mutableListOf(Address(name, null))
        } else {
            resolveAddress(position, distanceMeasureForAddressString)
            null
        }
    }
}
