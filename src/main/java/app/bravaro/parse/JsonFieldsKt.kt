package app.bravaro.parse

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The object under key, or null when the key is missing or holds something else. */
fun JsonObject.getObject(key: String): JsonObject? =
    get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** The array under key, or null when the key is missing or holds something else. */
fun JsonObject.getArray(key: String): JsonArray? =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray

/** The number under key as a Long, or null when the key is missing or holds no number. */
fun readLong(json: JsonObject, key: String): Long? =
    json.get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong

/** The string under key, or null when the key is missing or holds JSON null. */
fun JsonObject.readString(key: String): String? =
    mapIfPresent(key) { it.asString }

/** The flag under key (1/0 or true/false), or null when the key is missing or holds JSON null. */
fun JsonObject.readFlag(key: String): Boolean? =
    mapIfPresent(key) { if (it.asJsonPrimitive.isBoolean) it.asBoolean else it.asInt != 0 }
