package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * user/get_keys: the user's keys as (name, value) pairs, in the order the server lists them.
 */
class EventGroup(gson: Gson) : JsonResponseParser<List<Pair<String, String>>>(gson) {
    override fun parse(element: JsonElement?): Result<List<Pair<String, String>>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val keys = element?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.map { (name, value) -> name to if (value.isJsonPrimitive) value.asString else value.toString() }
        return Result(keys ?: emptyList())
    }
}
