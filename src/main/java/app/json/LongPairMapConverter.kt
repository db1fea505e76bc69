/*
 * Converts a map from Long keys to pairs of strings into JSON text with Gson, and parses it back.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object LongPairMapConverter {
    @JvmStatic
    fun serialize(map: Map<Long, Pair<String, String>>?): String? {
        // Null maps become null text, but null or empty text reads back as an empty map rather
        // than null.
        if (map == null) return null
        return Gson().toJson(map)
    }

    @JvmStatic
    fun deserialize(s: String?): Map<Long, Pair<String, String>> {
        if (s.isNullOrEmpty()) return emptyMap()
        val type: Type = object : TypeToken<Map<Long, Pair<String, String>>>() {}.type
        return Gson().fromJson(s, type)
    }
}
