package app.unit.remote

import app.bravaro.parse.FeaturesParser
import app.bravaro.parse.UserParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.UserData
import features.Features
import mapper.UserDataParser

/**
 * Collects the update events of the signed-in user (name, properties, mobile apps, features); the
 * last event wins.
 */
class UnitProcessor(private val gson: Gson) {
    private var user: UserData? = null

    fun updateResource(itemId: Long, data: JsonObject) {
        val json = data.deepCopy().apply { if (!has("id")) addProperty("id", itemId) }
        val features = (json.get("features") as? JsonObject)?.let { FeaturesParser.parseFeatures(gson, it) } ?: Features()
        user = UserDataParser.parse(UserParser.parseUser(gson, json), features)
    }

    fun getUser(): UserData? = user
}
