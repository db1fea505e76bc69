package app.bravaro.parse

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.Item

/**
 * Reads one item (`id`, `cls`, `nm`, `uri`) of a core/update_data_flags or core/search_items answer;
 * the icon's address is the item's uri on the endpoint.
 */
object ReportHost {
    fun parseItem(gson: Gson, json: JsonObject, endpoint: String, groupId: Long?): Item =
        gson.fromJson(json, Item::class.java).also { item -> item.iconUrl = item.iconUrl?.let { endpoint + it } }
}
