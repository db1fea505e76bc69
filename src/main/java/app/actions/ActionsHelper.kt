package app.actions

import app.bravaro.parse.TripsResponseParser.Companion.orEmptyObjects
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.data.model.item.Point

/**
 * messages/load_interval of registered events: each message `{t, et, pos, p: {trigger}}` as a registered event
 * at its time and place with its text `et`; `p.trigger` is the event's trigger type when it names one (TriggerType),
 * else it has none.
 */
class ActionsHelper : JsonResponseParser<List<Event>>() {
    override fun parse(element: JsonElement?): Result<List<Event>> {
        ErrorParser.parseError(element)?.let { return Result(it) }
        val messages = element?.takeIf { it.isJsonObject }?.asJsonObject?.get("messages").orEmptyObjects()
        return Result(messages.map { m ->
            val pos = m.get("pos")?.takeIf { it.isJsonObject }?.asJsonObject
            val at = Point(m.get("t")?.asLong?.times(1000L), pos?.get("y")?.asDouble, pos?.get("x")?.asDouble)
            Event(type = Event.STATE_REGISTERED_EVENT, from = at, to = at).apply {
                triggerType = m.get("p")?.takeIf { it.isJsonObject }?.asJsonObject?.get("trigger")?.asString?.takeIf { TriggerType.fromString(it) != null }
                text = m.get("et")?.asString
            }
        })
    }
}
