package app.unit.remote

import app.bravaro.parse.ReportHost
import app.bravaro.parse.getArray
import app.bravaro.parse.getObject
import app.bravaro.parse.parseJson
import app.bravaro.parse.parseUnitState
import app.bravaro.parse.readLong
import app.bravaro.parse.readString
import app.remote.ErrorParser
import app.remote.Result
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.item.ProfileType
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.Position
import okhttp3.Response

/** The body as JSON, or the server's error. */
private inline fun <T> readBody(response: Response, read: (JsonElement?) -> Result<T>): Result<T> {
    val json = response.body?.parseJson()
    ErrorParser.parseError(json)?.let { return Result(it) }
    return read(json)
}

/** core/search_items: `totalItemsCount`. */
fun parseCount(response: Response, endpoint: String): Result<Int> = readBody(response) { json ->
    Result(json?.asJsonObject?.get("totalItemsCount")?.asInt ?: 0)
}

/** core/search_items: each of `items`, read as an item; no `items` gives an empty list. */
fun parseItems(response: Response, endpoint: String): Result<List<Item>> = readBody(response) { json ->
    val gson = Gson()
    val items = json?.asJsonObject?.getArray("items")
        ?.filter { it.isJsonObject }
        ?.map { ReportHost.parseItem(gson, it.asJsonObject, endpoint, null) }
    Result(items ?: emptyList())
}

/** core/get_hw_types: the name of the first hardware type found, or "" when none is. */
fun parseHwTypes(response: Response): Result<String> = readBody(response) { json ->
    val first = json?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull { it.isJsonObject }?.asJsonObject
    Result(first?.get("name")?.asString ?: "")
}

/**
 * messages/load_interval: the position of each message that has one (`pos` {y,x,z,s,c,sc}),
 * stamped with the message time `t`.
 */
fun parsePositions(response: Response): Result<List<Position>> = readBody(response) { json ->
    val gson = Gson()
    val positions = (json?.asJsonObject?.getArray("messages") ?: JsonArray())
        .filter { it.isJsonObject }
        .mapNotNull { element ->
            val message = element.asJsonObject
            message.getObject("pos")?.let { pos ->
                gson.fromJson(pos, Position::class.java).also { it.time = readLong(message, "t") ?: 0L }
            }
        }
    Result(positions)
}

/** /events/check_updates: `{<unitId>: [ {trips}, {ignition}, {lls}, {sensors} ]}`. */
fun parseCheckUpdates(response: Response): Result<CheckUpdatesResult> = readBody(response) { json ->
    val gson = Gson()
    val states = json?.asJsonObject?.entrySet().orEmpty()
        .filter { it.value.isJsonArray }
        .associate { it.key.toLong() to parseUnitState(gson, it.value.asJsonArray) }
    Result(CheckUpdatesResult(states))
}

/** file/type_library: the profile field types (`id`, `n`, and the values `v`, kept as JSON text). */
fun parseProfileTypes(response: Response): Result<List<ProfileType>> = readBody(response) { json ->
    val types = json?.takeIf { it.isJsonArray }?.asJsonArray
        ?.filter { it.isJsonObject }
        ?.map { element ->
            val type = element.asJsonObject
            ProfileType().apply {
                id = readLong(type, "id") ?: 0L
                name = type.readString("n")
                value = type.get("v")?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            }
        }
    Result(types ?: emptyList())
}
