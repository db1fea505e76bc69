/*
 * Converts a single UnitPropertyData value to and from JSON text with Gson.
 */
package app.json

import com.google.gson.Gson
import com.jalberix.bravaro.data.model.item.UnitPropertyData

object UnitPropertyConverter {
    @JvmStatic
    fun deserialize(value: String): UnitPropertyData? {
        // The type is not generic, so a plain class literal is enough and no TypeToken is needed.
        return Gson().fromJson(value, UnitPropertyData::class.java)
    }

    @JvmStatic
    fun serialize(value: UnitPropertyData): String? {
        return Gson().toJson(value)
    }
}
