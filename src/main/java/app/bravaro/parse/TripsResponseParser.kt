package app.bravaro.parse

import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.item.Point
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * /events/load: the detectors' intervals by detector name (`trips`, `ignition`, `lls`, `speedings`). Trips and
 * speedings run `from`..`to` ({t, y, x}, seconds); a trip also has its mileage `m` (meters, feet for the
 * [measure]s 1 and 2) and `max_speed`, a speeding its `limit` and `max_speed`; fuel level events are one point each
 * ({t, type: filling | theft, value, y, x, sensor}, value being the volume filled or drained).
 */
class TripsResponseParser(private val measure: Int = 0) : JsonResponseParser<Map<String, List<Event>>>() {

    override fun parse(element: JsonElement?): Result<Map<String, List<Event>>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val json = element?.takeIf { it.isJsonObject }?.asJsonObject ?: return Result(emptyMap())
        return Result(json.entrySet().associate { (name, list) ->
            name to list.takeIf { it.isJsonArray }?.asJsonArray.orEmptyObjects().map { toEvent(name, it, measure) }
        })
    }

    companion object {

        internal fun JsonElement?.orEmptyObjects(): List<JsonObject> =
            (this as? com.google.gson.JsonArray)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()

        /** A point `{t, y, x}` (t in seconds) as the app's point (time in ms). */
        internal fun point(json: JsonObject?): Point? = json?.let {
            Point(it.get("t")?.asLong?.times(1000L), it.get("y")?.asDouble, it.get("x")?.asDouble)
        }

        internal fun toEvent(detector: String, json: JsonObject, measure: Int = 0): Event = when (detector) {
            "lls" -> Event(
                type = if (json.get("type")?.asString == "theft") Event.STATE_THEFT else Event.STATE_LLS,
                from = point(json),
                to = point(json)
            ).apply {
                sensorId = json.get("sensor")?.asLong
                formattedValue = json.get("value")?.asDouble?.let { "${DecimalFormat("0.##", DecimalFormatSymbols(Locale.US)).format(it)} l" }
            }
            "ignition" -> Event(
                type = Event.STATE_IGNITION,
                from = point(json.getAsJsonObject("from")),
                to = point(json.getAsJsonObject("to"))
            ).apply { sensorId = json.get("sensor")?.asLong }
            "speedings" -> Event(
                type = Event.STATE_SPEEDING,
                from = point(json.getAsJsonObject("from")),
                to = point(json.getAsJsonObject("to"))
            ).apply {
                limit = json.get("limit")?.asDouble?.toInt()
                speedingValueWithMetrics = exceeded(json, json.get("limit")?.asDouble ?: 0.0, measure)
            }
            else -> {
                val miles = measure == 1 || measure == 2
                val distance = json.get("m")?.asDouble ?: 0.0
                Event(
                    type = Event.STATE_TRIP,
                    from = point(json.getAsJsonObject("from")),
                    to = point(json.getAsJsonObject("to")),
                    distanceWithMetrics = String.format(Locale.US, "%.2f %s", distance / if (miles) 5280 else 1000, if (miles) "mi" else "km")
                ).apply {
                    this.distance = distance
                    maxSpeedWithMetrics = "${json.get("max_speed")?.asDouble?.toInt() ?: 0} ${if (miles) "mph" else "km/h"}"
                }
            }
        }

        /** How far the interval's top speed went over [limit], in the [measure]'s speed unit: "15 km/h". */
        internal fun exceeded(json: JsonObject, limit: Double, measure: Int): String =
            "${((json.get("max_speed")?.asDouble ?: limit) - limit).toInt()} ${if (measure == 1 || measure == 2) "mph" else "km/h"}"
    }
}
