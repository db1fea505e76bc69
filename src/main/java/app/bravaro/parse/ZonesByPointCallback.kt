package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * resource/get_zones_by_point: for each resource id, the ids of its geofences that hold the point
 * (`{"<resourceId>": [zoneId, ...]}`).
 */
class ZonesByPointCallback(gson: Gson) : JsonResponseParser<Map<String, List<Long>>>(gson) {
    override fun parse(element: JsonElement?): Result<Map<String, List<Long>>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val zones = element?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.filter { it.value.isJsonArray }
            ?.associate { (resourceId, ids) -> resourceId to ids.asJsonArray.map { it.asLong } }
        return Result(zones ?: emptyMap())
    }
}
