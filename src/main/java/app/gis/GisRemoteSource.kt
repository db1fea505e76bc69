/*
 * Contract for fetching addresses for a batch of positions from a remote service, either as
 * structured records or plain strings, shaped by session, units, offsets, provider, locale and
 * format.
 */
package app.gis

import com.jalberix.bravaro.data.model.AddressData
import com.jalberix.bravaro.data.model.PositionData

interface GisRemoteSource {
    /**
     * Only units lacks a default, so callers may omit format, as the synchronous lookup does.
     */
    fun getAddresses(
        sessionId: String,
        locations: List<PositionData>,
        distanceUnits: Int? = null,
        distanceOffset: Double? = null,
        timezoneOffset: Double? = null,
        provider: String = "",
        locale: String = "",
        units: String,
        format: String = "",
    ): List<AddressData>

    fun getAddressStrings(
        sessionId: String,
        locations: List<PositionData>,
        distanceUnits: Int?,
        distanceOffset: Double?,
        timezoneOffset: Double?,
        provider: String,
        locale: String,
        units: String,
    ): List<String>
}
