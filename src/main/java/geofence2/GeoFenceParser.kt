/*
 * Turns a raw JSON reply into a GeoFence or a GeoFencesGroup wrapped in Result, and returns an
 * Error result for any shape it does not accept. Both functions expect an array whose element 0 is
 * the event number and whose element 1 is an object containing an "id" key. That key is only
 * checked for presence: the id stored in the model comes from the caller's id argument.
 */
package geofence2

import app.remote.Result
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.model.Error
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFenceRect
import com.jalberix.bravaro.remote.model.GeoFencesGroup

fun parseGeoFence(json: JsonElement?, id: Long): Result<GeoFence> {
    // A null reference or a top-level object is rejected at once; a JsonNull or a primitive is not
    // an array, so it falls through to the final Error.
    if (json == null || json.isJsonObject) {
        return Result(Error())
    } else if (json is JsonArray) {
        val tmpArray = json.asJsonArray
        val event = tmpArray[0]?.asLong ?: return Result(Error())
        val description = tmpArray[1]

        if (description != null && description.isJsonObject && description.asJsonObject.has("id")) {
            val descObj = description.asJsonObject

            // The bounds come from the nested "b" object, and its six fields fill GeoFenceRect in
            // the order min_x, min_y, max_x, max_y, cen_x, cen_y.
            val boundRect = descObj["b"].asJsonObject

            val geoFenceRect = GeoFenceRect(
                boundRect["min_x"].asDouble,
                boundRect["min_y"].asDouble,
                boundRect["max_x"].asDouble,
                boundRect["max_y"].asDouble,
                boundRect["cen_x"].asDouble,
                boundRect["cen_y"].asDouble
            )

            // Only "icon" is optional and defaults to an empty string; "n", "d" and "t" are read
            // directly.
            return Result(
                GeoFence(
                    event,
                    id,
                    descObj["n"].asString,
                    if (descObj.has("icon")) descObj["icon"].asString else "",
                    descObj["d"].asString,
                    descObj["t"].asInt,
                    geoFenceRect
                )
            )
        }
    }
    return Result(Error())
}

fun parseGeoFencesGroup(json: JsonElement?, id: Long): Result<GeoFencesGroup> {
    if (json == null || json.isJsonObject) {
        return Result(Error())
    } else if (json is JsonArray) {
        val tmpArray = json.asJsonArray
        val event = tmpArray[0]?.asLong ?: return Result(Error())
        val description = tmpArray[1]

        if (description != null && description.isJsonObject && description.asJsonObject.has("id")) {
            val descObj = description.asJsonObject

            val jsonArray = descObj["zns"].asJsonArray
            val zonesList = mutableListOf<Long>()
            // The "zns" array must be present; an empty array gives an empty zonesList, and each
            // element is read as a Long zone id.
            if (jsonArray.size() > 0) jsonArray.forEach { zonesList.add(it.asLong) }

            return Result(
                GeoFencesGroup(
                    event,
                    id,
                    descObj["n"].asString,
                    descObj["d"].asString,
                    zonesList
                )
            )
        }
    }
    return Result(Error())
}
