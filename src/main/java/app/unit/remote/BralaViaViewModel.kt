package app.unit.remote

import app.bravaro.parse.ResourceDataParser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData

/**
 * Collects the update events of the account resource: the changed parts (notifications, report
 * templates, geofences and their groups, drivers) are read the way a data flags answer is read;
 * the last event wins.
 */
class BralaViaViewModel(private val gson: Gson) {
    private var resource: ResourceData? = null

    fun updateUnit(itemId: Long, data: JsonObject) {
        val item = JsonObject().apply {
            addProperty("i", itemId)
            add("d", data.deepCopy().apply { if (!has("id")) addProperty("id", itemId) })
        }
        resource = ResourceDataParser(gson, itemId).parse(JsonArray().apply { add(item) }).value?.firstOrNull()
    }

    fun getResource(): ResourceData? = resource
}
