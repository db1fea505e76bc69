/*
 * Converts a list of SensorState items to and from JSON text with Gson, with nulls passed straight
 * through.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.item.SensorState

object SensorStateListConverter {
    /**
     * A null list reaches Gson unchanged, and Gson writes it as the text null rather than
     * returning null.
     */
    @JvmStatic
    fun serialize(list: List<SensorState>?): String = Gson().toJson(list)

    @JvmStatic
    fun deserialize(s: String?): List<SensorState>? =
        Gson().fromJson(s, object : TypeToken<List<SensorState>>() {}.type)
}
