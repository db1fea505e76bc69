/*
 * Resolves coordinates to addresses, as one formatted string or as a list of Address entries; both
 * results are nullable.
 */
package app.data

import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position

interface AddressResolver {
    fun getFormattedAddress(latitude: Double, longitude: Double): String?
    fun getAddress(position: Position, language: String = ""): List<Address>?
}
