package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData

/**
 * resource/get_zone_data: one geofence per array element (`id`, `rid`, `n`, `d`, `c`, `t`, `w`,
 * `f`, `ar`, `pr`, `min`/`max` zoom and the points `p` [{x, y, r}]). The server counts zoom levels
 * one lower than the app does, so one is added here, as one is taken off when a zone is sent.
 */
class ZoneDataCallback(gson: Gson) : JsonResponseParser<List<GeoFenceDetailsData>>(gson) {
    override fun parse(element: JsonElement?): Result<List<GeoFenceDetailsData>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val zones = element?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filter { it.isJsonObject }
            ?.map { toDetails(it.asJsonObject) }
        return Result(zones ?: emptyList())
    }

    private fun toDetails(zone: JsonObject) = GeoFenceDetailsData(
        resourceId = readLong(zone, "rid") ?: 0L,
        geoFenceId = zone.get("id").asLong,
        name = zone.readString("n"),
        description = zone.readString("d"),
        color = readLong(zone, "c")?.toInt(),
        minVisibleZoom = readLong(zone, "min")?.toInt()?.plus(1),
        maxVisibleZoom = readLong(zone, "max")?.toInt()?.plus(1),
        area = zone.mapIfPresent("ar") { it.asDouble },
        perimeter = zone.mapIfPresent("pr") { it.asDouble },
        type = readLong(zone, "t")?.toInt(),
        flags = readLong(zone, "f")?.toInt(),
        wParam = readLong(zone, "w")?.toInt(),
        points = zone.getArray("p")?.filter { it.isJsonObject }?.map {
            val point = it.asJsonObject
            GeoFencePointData(point.get("x").asDouble, point.get("y").asDouble, point.get("r")?.asDouble ?: 0.0)
        } ?: emptyList()
    )
}
