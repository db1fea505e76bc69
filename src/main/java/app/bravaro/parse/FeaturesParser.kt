package app.bravaro.parse

import com.google.gson.Gson
import com.google.gson.JsonObject
import features.Features

/** Reads the `features` part of a login answer or of an account event: `unlim` and `svcs`. */
object FeaturesParser {
    fun parseFeatures(gson: Gson, json: JsonObject): Features = gson.fromJson(json, Features::class.java)
}
