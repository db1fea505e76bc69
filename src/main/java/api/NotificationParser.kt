/*
 * Turns JSON bodies into notification template lists. Both response parsers first ask ErrorParser
 * for an error message and return it as a failed Result. Otherwise parseDetailedResponse maps a
 * top-level array, while parseTemplatesResponse picks the items packet matching a resource id and
 * lets parseTemplates read its unf object.
 */
package api

import app.remote.Result
import app.remote.ErrorParser
import app.bravaro.parse.mapIfPresent
import app.bravaro.parse.parseJson
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.NotificationTemplate
import okhttp3.Response

fun parseTemplates(gson: Gson, packet: JsonElement?, resourceId: Long): List<NotificationTemplate>? {
    if (packet !is JsonObject || !packet.has("unf")) {
        return null
    }

    // Map keys of unf are dropped; each value becomes one template stamped with the given
    // resourceId, whatever the JSON holds.
    return packet.get("unf").asJsonObject.entrySet().map { item ->
        val template: NotificationTemplate = gson.fromJson(item.value, NotificationTemplate::class.java)
        template.resourceId = resourceId
        template
    }
}

fun parseDetailedResponse(response: Response): Result<List<NotificationTemplateDetailed>> {
    val gson = Gson()
    val json = response.body?.parseJson()

    ErrorParser.parseError(json)?.let {
        return Result(errorMessage = it)
    }

    val items = json!!.asJsonArray
        .map { item ->
            gson.fromJson(item, NotificationTemplateDetailed::class.java)
        }
        .toList()

    return Result(
        success = items
    )
}

fun parseTemplatesResponse(resourceId: Long, response: Response): Result<List<NotificationTemplate>> {
    val gson = Gson()
    val json = response.body?.parseJson()
    ErrorParser.parseError(json)?.let {
        return Result(errorMessage = it)
    }

    val items = json!!.asJsonObject
        .mapIfPresent("items") { it.asJsonArray }!!
        .mapNotNull { packet ->
            if (packet is JsonObject && packet.has("id") && packet.get("id").asLong == resourceId) {
                parseTemplates(gson, packet, resourceId)
            } else {
                null
            }
        }
        .fold(mutableListOf<NotificationTemplate>()) { acc, list ->
            acc += list
            acc
        }

    return Result(items)
}
