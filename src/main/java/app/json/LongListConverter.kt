/*
 * Converts a list of Long ids to and from JSON text with Gson.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LongListConverter {
    @JvmStatic
    fun serialize(ids: List<Long>): String? = Gson().toJson(ids)

    @JvmStatic
    fun deserialize(ids: String): List<Long> {
        // The TypeToken keeps the element type, so Gson builds Long values rather than Doubles.
        val type = object : TypeToken<List<Long>>() {}.type
        return Gson().fromJson(ids, type)
    }
}
