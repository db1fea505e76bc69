package app.actions

import app.bravaro.parse.TripsResponseParser.Companion.exceeded
import app.bravaro.parse.TripsResponseParser.Companion.orEmptyObjects
import app.bravaro.parse.TripsResponseParser.Companion.point
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.Event

/**
 * /events/load with the trips selector `trips{s>V}`: the trips that went over the fixed speed V ([speed]),
 * as speeding events, each with how far its top speed went over V.
 */
class FixedSpeedingsParser(private val speed: Double, private val measure: Int) : JsonResponseParser<List<Event>>() {
    override fun parse(element: JsonElement?): Result<List<Event>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val trips = element?.takeIf { it.isJsonObject }?.asJsonObject?.get("trips").orEmptyObjects()
        return Result(trips.map {
            Event(type = Event.STATE_SPEEDING, from = point(it.getAsJsonObject("from")), to = point(it.getAsJsonObject("to")))
                .apply { speedingValueWithMetrics = exceeded(it, speed, measure) }
        })
    }
}
