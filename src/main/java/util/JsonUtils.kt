package util

import com.google.gson.JsonElement
import com.google.gson.JsonParser

object JsonUtils {
    /**
     * The value under key in the JSON object text json, or null when json is no object (or no
     * JSON) or has no such key.
     */
    fun findElement(json: String, key: String): JsonElement? = runCatching {
        JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject?.get(key)
    }.getOrNull()
}
