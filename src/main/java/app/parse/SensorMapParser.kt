package app.parse

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.Sensor

object SensorMapParser {

    /** An item's `sens` object (sensor id -> sensor), keyed by sensor id; non-objects are skipped. */
    fun parseSensorMap(gson: Gson, sensors: JsonObject): Map<Long, Sensor> {
        val result = LinkedHashMap<Long, Sensor>()
        for ((key, value) in sensors.entrySet()) {
            val id = key.toLongOrNull() ?: continue
            if (!value.isJsonObject) continue
            result[id] = gson.fromJson(value, Sensor::class.java)
        }
        return result
    }
}
