/*
 * Local cache mapping coordinates to resolved address strings, with clearing.
 */
package app.gis

import com.jalberix.bravaro.data.model.AddressData

interface AddressLocalSource {
    fun findAddress(latitude: Double?, longitude: Double?): String?
    fun saveAddress(address: AddressData)
    fun clear()
}
