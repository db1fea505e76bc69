package app.bravaro.parse

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

/**
 * Reads the whole body as JSON; a malformed body throws JsonSyntaxException.
 */
fun ResponseBody.parseJson(): JsonElement? = JsonParser.parseString(string())

/**
 * Maps the value under key, or gives null when the key is missing or holds JSON null.
 */
fun <T> JsonObject.mapIfPresent(key: String, mapper: (JsonElement) -> T): T? =
    get(key)?.takeUnless { it.isJsonNull }?.let(mapper)
