/*
 * Collapses a JSON array of state fragments into one UnitState. Each object element is matched by
 * key to a trip, ignition, "lls" or generic sensor section. Trip, ignition and lls keep the last
 * match, while sensor events from all sections accumulate. Readings equal to -348201.3876 are
 * handled specially: they are left out of the lls map, make ignition null and turn an event into
 * "Unknown".
 */
package app.bravaro.parse

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.model.Trip
import com.jalberix.bravaro.remote.model.UnitEvent
import com.jalberix.bravaro.remote.model.UnitState

/**
 * Sorts readings by numeric key and uses the first one that has a "value". Example: {"2":
 * {"value": 0}, "1": {"value": 5}} checks key 1 first and returns true. A null object or no valued
 * entry gives null.
 */
private fun parseIgnition(o: JsonObject?): Boolean? {
    o?.entrySet()?.sortedWith(
        Comparator { e1, e2 ->
            e1.key.toLong().compareTo(e2.key.toLong())
        }
    )?.find {
        it.value.isJsonObject && it.value.asJsonObject.has("value")
    }?.value?.asJsonObject?.get("value")?.asDouble?.let { return if (it != -348201.3876) it != 0.0 else null }
    return null
}

/**
 * Keeps entries whose "value" is not -348201.3876 and maps each numeric key to "raw_value" when
 * present, else "value". Entries stay in ascending key order.
 */
private fun parseLls(o: JsonObject): Map<Long, Double> = o.entrySet()
    .sortedWith(Comparator { e1, e2 -> e1.key.toLong().compareTo(e2.key.toLong()) })
    .filter { it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject.get("value").asDouble != -348201.3876 }
    .associate {
        it.key.toLong() to if (it.value.isJsonObject && it.value.asJsonObject.has("raw_value")) it.value.asJsonObject.get("raw_value").asDouble else it.value.asJsonObject.get("value").asDouble
    }

/**
 * Produces at most one event per entry, named by the entry key. A top-level "text_value" wins.
 * Otherwise the text built from "format" is used when the top-level "value" is numeric and not
 * -348201.3876. Otherwise the event reads "Unknown".
 */
private fun parseSensorEvents(o: JsonObject): MutableList<UnitEvent> {
    val events = mutableListOf<UnitEvent>()

    o.entrySet().forEach {
        try {

            val rawValue = if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject.get("value").isJsonPrimitive
            ) { it.value.asJsonObject.get("value").asString }
            else null

            val textValue = if (it.value.isJsonObject && it.value.asJsonObject.has("text_value") && it.value.asJsonObject.get("text_value").isJsonPrimitive
            ) { it.value.asJsonObject.get("text_value").asString }
            else null

            val format = if (it.value.isJsonObject) {
                val valueObject = it.value.asJsonObject
                valueObject.getObject("format")
            } else {
                null
            }

            var value: String? = null

            format?.also {
                if (format.has("value") && format.get("value").isJsonPrimitive) {
                    // Within the format object, "raw_value" overrides the "value" text.
                    value = if (format.has("raw_value")) {
                        format.get("raw_value").asString
                    } else {
                        format.get("value").asString
                    }

                    // A non-empty custom value is shown with the reading in brackets: custom_value
                    // "On" with value "12" gives "On (12)".
                    if (format.has("custom_value") && format.get("custom_value").isJsonPrimitive) {
                        val customValue = format.get("custom_value").asString
                        if (customValue.isNotEmpty()) {
                            value = "${format.get("custom_value").asString} ($value)"
                        }
                    }
                }
            }

            when {
                // If format produced text but the entry has no top-level primitive "value",
                // rawValue!! throws and the catch below drops the entry.
                textValue != null -> events.add(UnitEvent(
                    systemId = it.key, value = textValue))
                // A raw value of -348201.3876 means no data; the sensor is then reported as "Unknown"
                value != null && rawValue!!.toDouble() != -348201.3876 -> events.add(
                    UnitEvent(
                        systemId = it.key, value = value))

                else -> events.add(UnitEvent(systemId = it.key, value = "Unknown"))
            }

        } catch(e: Exception) {
            // An exception drops only the current entry; the remaining entries are still parsed.
            e.printStackTrace()
        }
    }

    return events
}

/**
 * Maps the trip object onto Trip through Gson reflection.
 */
private fun parseTrip(gson: Gson, j: JsonObject): Trip {
    val type = object : TypeToken<Trip>() {}.type
    return gson.fromJson(j, type)
}

fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    var trip: Trip? = null
    var ignitionState: Boolean? = null
    var lls: Map<Long, Double> = emptyMap()
    val lastEvents: MutableList<UnitEvent> = mutableListOf()

    ja.forEach {
        if (it.isJsonObject) {
            val element = it.asJsonObject

            // Conditions are tried in order, so an element holding both "trips" and "ignition" is
            // read only as a trip. Non-object elements and unmatched keys are ignored.
            when {
                element.has("trips") && element.get("trips").isJsonObject -> trip = parseTrip(
                    gson, element.get("trips").asJsonObject)

                element.has("ignition") && element.get("ignition").isJsonObject -> {
                    ignitionState = parseIgnition(element.get("ignition").asJsonObject)
                    // Ignition and lls objects are read twice: once for their own result and once
                    // into sensor events.
                    lastEvents.addAll(parseSensorEvents(element.get("ignition").asJsonObject))
                }

                element.has("lls") && element.get("lls").isJsonObject -> {
                    lls = parseLls(element.get("lls").asJsonObject)
                    lastEvents.addAll(parseSensorEvents(element.get("lls").asJsonObject))
                }

                element.has("sensors") && element.get("sensors").isJsonObject -> lastEvents.addAll(
                    parseSensorEvents(element.get("sensors").asJsonObject))
            }
        }
    }

    return UnitState().also {
        it.trip = trip
        it.ignition = ignitionState
        it.lls = lls
        it.sensors = lastEvents
    }
}
