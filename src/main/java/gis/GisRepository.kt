/*
 * Turns a list of positions into address texts with one request to the geocoding service. The
 * positions go out as a JSON array of lat and lon objects. They are posted with the session id to
 * the gis_geocode path of the current server, and the service's result is unwrapped into plain
 * strings. getAddresses pairs each string back with the position at the same index.
 */
package gis

import app.gis.GisRemoteSource
import app.remote.BravaroResultMapper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.AddressData
import com.jalberix.bravaro.data.model.PositionData
import network.UrlHelper

/**
 * Addresses of positions from the geocoding service of the session's server.
 */
class GisRepository(
    private val gisApi: GisApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), GisRemoteSource {

    /**
     * zip stops at the shorter list, so with fewer strings than positions the trailing positions
     * get no AddressData.
     */
    override fun getAddresses(
        sessionId: String,
        locations: List<PositionData>,
        distanceUnits: Int?,
        distanceOffset: Double?,
        timezoneOffset: Double?,
        provider: String,
        locale: String,
        units: String,
        format: String,
    ): List<AddressData> =
        getAddressStrings(sessionId, locations, distanceUnits, distanceOffset, timezoneOffset, provider, locale, units)
            .zip(locations) { name, position -> AddressData(position.latitude, position.longitude, name) }

    override fun getAddressStrings(
        sessionId: String,
        locations: List<PositionData>,
        distanceUnits: Int?,
        distanceOffset: Double?,
        timezoneOffset: Double?,
        provider: String,
        locale: String,
        units: String,
    ): List<String> {
        // With no positions, no request is made.
        if (locations.isEmpty()) return emptyList()
        val coords = JsonArray().apply {
            locations.forEach { add(JsonObject().apply { addProperty("lat", it.latitude); addProperty("lon", it.longitude) }) }
        }
        // The endpoint is built from the server's base URL on each call.
        return unwrapResult(gisApi.geocode("${urlHelper.baseUrl()}/gis_geocode", coords.toString(), distanceUnits, sessionId))
    }
}
