/*
 * Loads a unit's track. getTrack puts a single messages/load_interval call in a new batch and runs
 * it through the batch API at the base URL with the session id. TrackPointsParser then turns the
 * reply into points. Both the batch outcome and the call's own result pass through unwrapResult.
 */
package events

import app.events.EventsRemote
import app.remote.BravaroResultMapper
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.Result
import batch.BatchApi
import batch.BatchRequest
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.item.Point
import network.UrlHelper

/**
 * The server's event calls, made through the events and batch APIs.
 */
class EventsRepository(
    private val eventsApi: EventsApi,
    private val batchApi: BatchApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), EventsRemote {

    override fun getTrack(unitId: Long, sid: String, timeFrom: Long, timeTo: Long): List<Point> {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            addProperty("flags", 1)
            addProperty("flagsMask", 65281)
            addProperty("loadCount", 4294967295L)
        }
        val batch = BatchRequest().add("messages/load_interval", params, TrackPointsParser())
        // results!! and first() throw if the batch returns no results. The batch holds only this
        // one call, so the first result is its own.
        val result = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batch, sid)).results!!.first()
        @Suppress("UNCHECKED_CAST")
        return unwrapResult(result) as List<Point>
    }

    /** messages/load_interval: each message with a position as a point (time in ms). */
    private class TrackPointsParser : JsonResponseParser<List<Point>>() {
        override fun parse(element: JsonElement?): Result<List<Point>> {
            ErrorParser.parseError(element)?.let { return Result(it) }
            val messages = element?.asJsonObject?.getAsJsonArray("messages") ?: return Result(emptyList())
            // Server times in seconds become milliseconds, for example 1700000000 becomes
            // 1700000000000. The pos y value is passed before x. Messages without a pos object are
            // dropped, and a reply without messages gives an empty list.
            return Result(messages.map { it.asJsonObject }.mapNotNull { m ->
                m.get("pos")?.takeIf { it.isJsonObject }?.asJsonObject?.let { pos ->
                    Point(m.get("t").asLong * 1000L, pos.get("y").asDouble, pos.get("x").asDouble)
                }
            })
        }
    }
}
