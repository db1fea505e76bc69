/*
 * Keeps up to 1000 address names in memory, keyed by exact latitude and longitude pairs and
 * evicting the least recently used entry when full. Saved addresses are read back only for
 * matching coordinates.
 */
package app.geocoding

import android.util.LruCache
import app.gis.AddressLocalSource
import com.jalberix.bravaro.data.model.AddressData

class AddressCache : AddressLocalSource {
    private val addressCache = LruCache<Pair<Double, Double>, String?>(1000)

    override fun clear() {
        addressCache.evictAll()
    }

    override fun findAddress(latitude: Double?, longitude: Double?): String? {
        if (latitude != null && longitude != null) {
            // A zero in either coordinate returns a single space without a lookup. A key that was
            // never saved, or a null coordinate, returns null.
            return if (latitude != 0.0 && longitude != 0.0) {
                addressCache[Pair(latitude, longitude)]
            } else " "
        }
        return null
    }

    override fun saveAddress(address: AddressData) {
        // Keys compare by Double equality, so 55.75 and 55.750001 are separate entries.
        addressCache.put(Pair(address.latitude, address.longitude), address.name)
    }
}
