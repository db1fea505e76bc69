/*
 * Loads a unit's trips and history by packing several server calls into one batch request. Each
 * call is added under its own key together with the parser for its response. The batch is sent
 * with the session id, and each result is read back from the response map by the same key. For
 * this reason every key in a batch must be unique, which is why the fuel calls carry their index.
 * A missing or unexpected result becomes an empty map or list rather than failing the whole
 * history.
 */
package history

import app.actions.ActionsHelper
import app.bravaro.parse.TripsResponseParser
import app.history.HistoryRemote
import app.history.TimeInterval
import app.remote.BravaroResultMapper
import batch.BatchApi
import batch.BatchRequest
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.HistoryData
import com.jalberix.bravaro.data.model.SensorData
import events.EventsApi
import network.UrlHelper
import java.util.Locale

/**
 * The server's history calls, made through the batch and events APIs.
 */
class HistoryRepository(
    private val batchApi: BatchApi,
    private val eventsApi: EventsApi,
    private val urlHelper: UrlHelper
) : BravaroResultMapper(), HistoryRemote {

    /**
     * Plain trips are loaded with filter1 0.
     */
    override fun getTrips(unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): MutableList<Event> =
        loadTrips(unitId, timeFrom, timeTo, measure, sid, 0)

    /**
     * The same trips call, with filter1 set to 1 on the detector.
     */
    override fun getDetectorTrips(unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): MutableList<Event> =
        loadTrips(unitId, timeFrom, timeTo, measure, sid, 1)

    private fun loadTrips(unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String, detector: Int): MutableList<Event> {
        val batch = BatchRequest()
            .add(EVENTS_LOAD, KEY_TRIPS, eventsParams(unitId, timeFrom, timeTo, measure, listOf("trips"), "*", detector), TripsResponseParser(measure))
        // The "trips" list of the single result; a missing result or an absent entry gives an
        // empty list.
        return detectorEvents(unwrapResult(batchApi.execute(urlHelper.baseUrl(), batch, sid))[KEY_TRIPS])["trips"].orEmpty().toMutableList()
    }

    /**
     * Builds one batch with up to four fixed calls plus one per fuel interval.
     */
    override fun getHistoryData(
        unitId: Long,
        requestFrom: Long,
        dayFrom: Long,
        dayTo: Long,
        requestTo: Long,
        measure: Int,
        tripIntervals: String,
        distanceMeasure: Int,
        distance: Double,
        fuelSensors: List<SensorData>?,
        tripTimes: String,
        sid: String,
        withFuel: Boolean
    ): HistoryData {
        val batch = BatchRequest()
        // The day's events of three detectors, later flattened into one list.
        batch.add(EVENTS_LOAD, KEY_DAY, eventsParams(unitId, dayFrom, dayTo, measure, listOf("lls", "speedings", "ignition"), "*", 0),
            TripsResponseParser(measure))
        // Trips over the whole requested range, not just the day.
        batch.add(EVENTS_LOAD, KEY_TOTAL, eventsParams(unitId, requestFrom, requestTo, measure, listOf("trips"), "*", 0),
            TripsResponseParser(measure))
        // Trips longer than the distance filter are shown as the day's long trips.
        if (distanceMeasure > 0) {
            // The distance is written into the selector as a Double, so 5.0 gives the expression
            // "trips{m>5.0}".
            batch.add(EVENTS_LOAD, KEY_LONG_TRIPS,
                eventsParams(unitId, dayFrom, dayTo, measure, listOf("trips"), "trips{m>$distance}", 0), TripsResponseParser(measure))
        }
        // This call is parsed by ActionsHelper instead of TripsResponseParser, so its result is
        // read as a list, not a map.
        batch.add("messages/load_interval", KEY_REGISTERED, JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", dayFrom)
            addProperty("timeTo", dayTo)
            addProperty("flags", 1536)
            addProperty("flagsMask", 65280)
            addProperty("loadCount", 4294967295L)
        }, ActionsHelper())
        // Fuel consumed during each trip of the day ("from-to" intervals).
        val intervals = if (withFuel && !fuelSensors.isNullOrEmpty()) parseIntervals(tripIntervals) else emptyList()
        // Keys key_fuel_0, key_fuel_1, and so on; the result side rebuilds them from the same
        // index.
        intervals.forEachIndexed { index, interval ->
            batch.add(EVENTS_LOAD, "$KEY_FUEL$index",
                eventsParams(unitId, interval.from, interval.to, measure, listOf("lls"), "*", 0), TripsResponseParser(measure))
        }
        // The one network call; every sub-result below is read from this map.
        val response = unwrapResult(batchApi.execute(urlHelper.baseUrl(), batch, sid))
        // The day events of all detectors, read from their map.
        val day = detectorEvents(response[KEY_DAY])
        // A result of another type gives null here.
        @Suppress("UNCHECKED_CAST")
        val registered = response[KEY_REGISTERED]?.let { unwrapResult(it) } as? List<Event>
        // tripsAsSpeedings stays null while no distance filter was asked for; fuel intervals with
        // no result get an empty list.
        return HistoryData(
            llsAndSpeedingAndIgnitionEvents = day.values.flatten(),
            tripsAsSpeedings = if (distanceMeasure > 0) detectorEvents(response[KEY_LONG_TRIPS])["trips"] else null,
            registeredEvents = registered,
            tripsByDayIntervalForTotal = detectorEvents(response[KEY_TOTAL])["trips"],
            fuelConsumptionsByIntervals = if (intervals.isEmpty()) null else intervals.mapIndexed { index, interval ->
                interval to detectorEvents(response["$KEY_FUEL$index"])["lls"].orEmpty()
            }
        )
    }

    /**
     * The cast is not checked element by element; any result that is not a Map yields an empty
     * map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun detectorEvents(result: app.remote.Result<*>?): Map<String, List<Event>> =
        result?.let { unwrapResult(it) } as? Map<String, List<Event>> ?: emptyMap()

    /**
     * Splits "from-to" pairs joined by "|"; "100-200|300-400" gives two intervals, and a part
     * without exactly two numbers, such as "bad" or "5", is dropped.
     */
    private fun parseIntervals(key: String): List<TimeInterval> = key.split("|").mapNotNull { part ->
        val bounds = part.split("-").mapNotNull { it.toLongOrNull() }
        if (bounds.size == 2) TimeInterval(bounds[0], bounds[1]) else null
    }

    /**
     * Parameters shared by every events call; the selector repeats the call's time range, and the
     * language follows the device locale at call time.
     */
    private fun eventsParams(
        unitId: Long, timeFrom: Long, timeTo: Long, measure: Int, detectors: List<String>, expr: String, filter: Int
    ) = JsonObject().apply {
        addProperty("itemId", unitId)
        addProperty("ivalType", 1)
        addProperty("timeFrom", timeFrom)
        addProperty("timeTo", timeTo)
        addProperty("measure", measure)
        addProperty("lang", Locale.getDefault().language)
        add("detectors", JsonArray().apply {
            // Every detector in one call gets the same filter1 value.
            detectors.forEach { type -> add(JsonObject().apply { addProperty("type", type); addProperty("filter1", filter) }) }
        })
        add("selector", JsonObject().apply {
            addProperty("expr", expr)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            addProperty("detalization", 39)
        })
    }

    /**
     * Batch keys that pair each sub-request with its result.
     */
    private companion object {
        const val EVENTS_LOAD = "/events/load"
        const val KEY_TRIPS = "key_trips"
        const val KEY_DAY = "key_day_events"
        const val KEY_TOTAL = "key_total_trips"
        const val KEY_LONG_TRIPS = "key_long_trips"
        const val KEY_REGISTERED = "key_registered_events"
        const val KEY_FUEL = "key_fuel_"
    }
}
