package app.bravaro.parse

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.MobileAppModel
import com.jalberix.bravaro.remote.model.User

/**
 * Reads the `user` part of a login answer: id, nm, fl, bact, the prp properties (each as text) and
 * the mobile apps `mapps`, which come as an object keyed by app id (or as a plain array).
 */
object UserParser {
    fun parseUser(gson: Gson, json: JsonObject): User = User().apply {
        id = json.get("id").asLong
        name = json.readString("nm")
        flags = readLong(json, "fl")
        accountId = readLong(json, "bact")
        properties = json.getObject("prp")?.entrySet()?.associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }
        val apps = json.getObject("mapps")?.entrySet()?.map { it.value } ?: json.getArray("mapps")?.toList()
        mobileApps = apps?.filter { it.isJsonObject }?.map { gson.fromJson(it, MobileAppModel::class.java) }
    }
}
