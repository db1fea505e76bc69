/*
 * Converts a string-to-string map to and from JSON text using Gson.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StringMapConverter {
    @JvmStatic
    fun serialize(map: Map<String, String>?): String? {
        if (map == null) return null
        return Gson().toJson(map)
    }

    @JvmStatic
    fun deserialize(s: String?): Map<String, String> {
        // Null or empty input gives an empty map, so callers never see null from this direction.
        if (s.isNullOrEmpty()) return emptyMap()
        val type = object : TypeToken<Map<String, String>>() {}.type
        return Gson().fromJson(s, type)
    }
}
