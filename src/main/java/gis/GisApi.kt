package gis

import app.remote.Result

/**
 * The geocoding service: one address text per coordinate pair asked.
 */
interface GisApi {
    /** coordsJson is the JSON array of {lat, lon}. */
    fun geocode(endpoint: String, coordsJson: String, distanceUnits: Int?, sid: String): Result<List<String>>
}
