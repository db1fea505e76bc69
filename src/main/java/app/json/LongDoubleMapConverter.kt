/*
 * Converts a map of Long keys to Double values to and from JSON text through Gson.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LongDoubleMapConverter {
    @JvmStatic
    fun serialize(map: Map<Long, Double>?): String? = map?.let { Gson().toJson(it) }
    @JvmStatic
    fun deserialize(s: String?): Map<Long, Double> {
        // A null or empty string yields an empty map without reaching Gson.
        if (s.isNullOrEmpty()) return emptyMap()
        val type = object : TypeToken<Map<Long, Double>>() {}.type
        return Gson().fromJson(s, type)
    }
}
