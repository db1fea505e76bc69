/*
 * Loads a unit's track and related events from a remote render and batch API, all against one
 * server layer named "route_unit". loadTracks queues a layer-creation call and up to three
 * optional event-loading calls into one BatchRequest, each under its own key with its own parser.
 * It runs the batch once, then reads each parsed result back by key into TracksData. The private
 * add/build helpers only assemble JSON; buildBaseParams and buildDetectorParams are shared by both
 * events/load requests. The other public methods each make one direct render call naming the same
 * layer, fetching the endpoint from urlHelper on every call.
 */
package app.tracks2

import app.actions.ActionsHelper
import app.actions.FixedSpeedingsParser
import batch.BatchApi
import batch.BatchRequest
import events.EventsApi
import app.position.toPositionData
import app.remote.BravaroResultMapper
import app.tracks.TrackApi
import app.tracks.TrackMessageData
import network.UrlHelper
import app.bravaro.parse.TripsResponseParser
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.TracksData
import com.jalberix.bravaro.data.model.TracksInfo
import com.jalberix.bravaro.remote.model.MessageModel
import com.jalberix.bravaro.remote.model.toData
import java.util.Locale
import remote.BravaroRemoteApi

/**
 * unwrapResult is not defined in this class and is applied to every raw response below to get its
 * value.
 */
class BravaroTracksRepository(
        private val batchApi: BatchApi,
        private val eventsApi: EventsApi,
        private val renderApi: BravaroRemoteApi,
        private val urlHelper: UrlHelper
) : BravaroResultMapper(), TrackApi {

    /**
     * Uses only the given sid: it sends one remove-layer call for "route_unit" to the current
     * endpoint and returns nothing.
     */
    override fun setSessionId(sid: String) {
        val url = urlHelper.getUrl()
        val params = JsonObject()
        val layerName = "route_unit"
        params.addProperty("layerName", layerName)
        renderApi.removeLayer(
            endpoint = url,
            paramsJson = params.toString(),
            sid = sid
        )
    }

    override fun loadTracks(
            itemId: Long,
            timeFrom: Long?,
            timeTo: Long?,
            measure: Int,
            sid: String,
            tripDetector: Int?,
            speed: Double?,
            trackColor: String,
            withRegisteredEvents: Boolean,
            withTrips: Boolean,
            withLls: Boolean,
            isRecalculatedTrack: Boolean,
            speedingMinInterval: Int
    ): TracksData {
        // Without a minimum speeding duration the detectors run over the full interval.
        val fullInterval = speedingMinInterval <= 0
        // The remove step goes into the batch ahead of the create step for this same name, so the
        // batch asks for any old layer of this name to go before the new one is made.
        val layerName = "route_unit"
        val batchRequest = BatchRequest()
        renderApi.addRemoveLayerRequest(batchRequest, Gson(), layerName)
        // The caller's trackColor is sent as "style", while "trackColor" is always "speed" and
        // "tripDetector" is always 0 here, whatever tripDetector the caller passed.
        val createLayerParams = JsonObject().apply {
            addProperty("layerName", layerName)
            addProperty("tripDetector", 0)
            addProperty("itemId", itemId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            addProperty("trackColor", "speed")
            addProperty("style", trackColor)
            addProperty("trackWidth", 3)
            addProperty("points", 1)
            addProperty("arrows", 1)
            addProperty("pointColor", "cc4db251")
            addProperty("annotations", 0)
        }
        batchRequest.add("render/create_messages_layer", "key_create_messages_layer",
                createLayerParams, TracksInfoParser())
        // The result lands under "key_registered_events"; when this is skipped, that key is absent
        // and the TracksData field ends up null.
        if (withRegisteredEvents) {
            addRegisteredEventsRequest(batchRequest, itemId, timeFrom, timeTo)
        }
        // Argument mapping: tripDetector == 1 becomes withSpeeding, withLls becomes withRoute,
        // withTrips becomes isRecalculatedTrack. Example: withTrips=false, withLls=true,
        // tripDetector=1 queues the "lls" and "speedings" detectors but not "trips". The condition
        // guarantees at least one detector.
        if (withTrips || withLls || tripDetector == 1) {
            addLlsAndSpeedingsRequest(batchRequest, itemId, measure, timeFrom, timeTo, tripDetector == 1, withLls, withTrips, fullInterval)
        }
        // Runs only when tripDetector is exactly 0 and a speed is given; with tripDetector null or
        // 1 it is skipped, so this and the detector-based speedings are never both requested.
        if (tripDetector == 0 && speed != null) {
            addFixedSpeedingsRequest(batchRequest, itemId, measure, timeFrom, timeTo, speed, fullInterval)
        }
        // A single round trip carries every queued request; each result is then looked up by the
        // key given to batchRequest.add.
        val batchResult = unwrapResult(batchApi.execute(urlHelper.getUrl(), batchRequest, sid))
        // The layer info is required: if its key is absent or holds another type, this non-safe
        // cast throws. The three below use as?, so a request not queued, or a result of another
        // type, becomes null.
        val info = batchResult.get("key_create_messages_layer")?.let { unwrapResult(it) } as TracksInfo
        val llsAndSpeedingsResponse = batchResult.get("key_lls_and_speedings")?.let { unwrapResult(it) } as? Map<String, List<Event>>
        val fixedSpeedingsResponse = batchResult.get("key_fixed_speedings")?.let { unwrapResult(it) } as? List<Event>
        val registeredEventsResult = batchResult.get("key_registered_events")?.let { unwrapResult(it) } as? List<Event>
        return TracksData(info, llsAndSpeedingsResponse, fixedSpeedingsResponse, registeredEventsResult)
    }

    /**
     * Queues a messages/load_interval request with fixed flags and count, parsed by ActionsHelper.
     * The caller ignores the returned batchRequest, which is the same object passed in.
     */
    private fun addRegisteredEventsRequest(
            batchRequest: BatchRequest,
            itemId: Long,
            timeFrom: Long?,
            timeTo: Long?
    ): BatchRequest {
        val eventsLoadParams = JsonObject()
        eventsLoadParams.addProperty("itemId", itemId)
        eventsLoadParams.addProperty("timeFrom", timeFrom)
        eventsLoadParams.addProperty("timeTo", timeTo)
        eventsLoadParams.addProperty("flags", 1536)
        eventsLoadParams.addProperty("flagsMask", 65280)
        eventsLoadParams.addProperty("loadCount", 4294967295L)
        val timeRegisteredEvents = "messages/load_interval"
        val keyRegisteredEvents = "key_registered_events"
        batchRequest.add(timeRegisteredEvents, keyRegisteredEvents, eventsLoadParams, ActionsHelper())
        return batchRequest
    }

    /**
     * Queues one events/load request whose detector list follows the three flags, under
     * "key_lls_and_speedings". TripsResponseParser gets measure so the parse uses the same measure
     * sent in the request.
     */
    private fun addLlsAndSpeedingsRequest(
            batchRequest: BatchRequest,
            unitId: Long,
            measure: Int,
            timeFrom: Long?,
            timeTo: Long?,
            withSpeeding: Boolean,
            withRoute: Boolean,
            isRecalculatedTrack: Boolean,
            fullInterval: Boolean
    ): BatchRequest {
        val eventsLoadParams = buildLlsAndSpeedingsParams(unitId, measure, timeFrom, timeTo, withSpeeding, withRoute, isRecalculatedTrack, fullInterval)
        val timeEventUrl = "/events/load"
        val keyTrip = "key_lls_and_speedings"
        batchRequest.add(timeEventUrl, keyTrip, eventsLoadParams, TripsResponseParser(measure))
        return batchRequest
    }

    /**
     * Same endpoint as the lls request but a separate key, so both can share one batch;
     * FixedSpeedingsParser receives the same speed and measure used to build the request.
     */
    private fun addFixedSpeedingsRequest(
            batchRequest: BatchRequest,
            unitId: Long,
            measure: Int,
            timeFrom: Long?,
            timeTo: Long?,
            speed: Double,
            fullInterval: Boolean
    ): BatchRequest {
        val eventsLoadParams = buildFixedSpeedingsParams(unitId, measure, timeFrom, timeTo, speed, fullInterval)
        val timeEventUrl = "/events/load"
        val keyTrip = "key_fixed_speedings"
        batchRequest.add(timeEventUrl, keyTrip, eventsLoadParams, FixedSpeedingsParser(speed, measure))
        return batchRequest
    }

    private fun buildLlsAndSpeedingsParams(
            unitId: Long,
            measure: Int,
            timeFrom: Long?,
            timeTo: Long?,
            withSpeeding: Boolean,
            withRoute: Boolean,
            isRecalculatedTrack: Boolean,
            fullInterval: Boolean
    ): JsonObject {
        // Example: speedingMinInterval 0 gives fullInterval true and ivalType 1;
        // speedingMinInterval 30 gives ivalType 6.
        val ivalType = if (fullInterval) 1 else 6
        // Precondition: timeFrom and timeTo must be non-null here, or the !! throws
        // NullPointerException while the batch is built, before any network call.
        val result = buildBaseParams(unitId, timeFrom!!, timeTo!!, measure, ivalType)
        val detectors = JsonArray()
        // Detectors are added in the fixed order trips, lls, speedings.
        if (isRecalculatedTrack) {
            detectors.add(buildDetectorParams("trips"))
        }
        if (withRoute) {
            detectors.add(buildDetectorParams("lls"))
        }
        if (withSpeeding) {
            detectors.add(buildDetectorParams("speedings"))
        }

        // This selector matches everything ("*") over the exact requested interval, unlike the
        // fixed-speedings selector, which widens it.
        val selector = JsonObject()
        selector.addProperty("expr", "*")
        selector.addProperty("timeFrom", timeFrom)
        selector.addProperty("timeTo", timeTo)
        selector.addProperty("detalization", 39)

        result.add("detectors", detectors)
        result.add("selector", selector)

        return result
    }

    private fun buildFixedSpeedingsParams(unitId: Long, measure: Int, timeFrom: Long?, timeTo: Long?, speed: Double, fullInterval: Boolean): JsonObject {
        val ivalType = if (fullInterval) 1 else 6
        val result = buildBaseParams(unitId, timeFrom!!, timeTo!!, measure, ivalType)
        // The selector window is widened on both sides while the base timeFrom/timeTo stay as
        // given. Example: timeFrom 5,000,000 and timeTo 5,100,000 give 3,704,000..6,396,000 when
        // fullInterval is false and 4,913,600..5,186,400 when it is true.
        val ivalRange = if (fullInterval) {
            86400
        } else {
            1296000
        }
        val detectors = JsonArray()
        detectors.add(buildDetectorParams("trips"))

        val selector = JsonObject()
        // The speed is inserted with Double's toString, so a speed of 90.0 yields "trips{s>90.0}".
        selector.addProperty("expr", "trips{s>$speed}")
        selector.addProperty("timeFrom", timeFrom - ivalRange)
        selector.addProperty("timeTo", timeTo + ivalRange)
        selector.addProperty("detalization", 163)

        result.add("detectors", detectors)
        result.add("selector", selector)

        return result
    }

    /**
     * Shared by both events/load requests; "lang" comes from the device's default Locale at call
     * time, for example "en".
     */
    private fun buildBaseParams(unitId: Long, timeFrom: Long, timeTo: Long, measureSystem: Int, ivalType: Int): JsonObject {
        val result = JsonObject()
        result.addProperty("itemId", unitId)
        result.addProperty("ivalType", ivalType)
        result.addProperty("timeFrom", timeFrom)
        result.addProperty("timeTo", timeTo)
        result.addProperty("measure", measureSystem)
        result.addProperty("lang", Locale.getDefault().language)
        return result
    }

    /**
     * Every detector gets the same "filter1" value of 0; only the type differs.
     */
    private fun buildDetectorParams(type: String): JsonObject {
        val detector = JsonObject()
        detector.addProperty("type", type)
        detector.addProperty("filter1", 0)
        return detector
    }

    /**
     * The query names "route_unit" as its source and always sends sensorId 0; the result type
     * comes from the declared return type passed through unwrapResult.
     */
    override fun loadUnitSensors(
            unitId: Long,
            indexFrom: Long,
            indexTo: Long,
            sensorsIds: List<Long>,
            sid: String
    ): List<Map<Long, String>> {
        val url = urlHelper.getUrl()
        val params = JsonObject()
        val source = "route_unit"
        params.addProperty("source", source)
        params.addProperty("indexFrom", indexFrom)
        params.addProperty("indexTo", indexTo)
        params.addProperty("unitId", unitId)
        params.addProperty("sensorId", 0)
        return unwrapResult(renderApi.getCalcSensors(
            endpoint = url,
            paramsJson = params.toString(),
            sid = sid
        ))
    }

    /**
     * Hit-tests a map point against the track and returns only the first hit; an empty result
     * makes first() throw NoSuchElementException.
     */
    override fun loadPosition(
            lat: Double,
            lng: Double,
            pixelX: Int,
            pixelY: Int,
            sid: String
    ): PositionData {
        val unwrapped = unwrapResult(
            renderApi.getHitTestPositions(
                urlHelper.getUrl(),
                lat,
                lng,
                pixelX,
                pixelY,
                sid
            )
        )
        return unwrapped.toMutableList().first().toPositionData()
    }

    /**
     * "calcSensors" is added only when sendSensors is true; otherwise the key is absent from the
     * request.
     */
    override fun loadTrackMessages(
            itemId: Long,
            measure: Int,
            timeFrom: Long?,
            timeTo: Long?,
            sid: String,
            sendSensors: Boolean
    ): List<TrackMessageData> {
        val url = urlHelper.getUrl()
        val apiParams = JsonObject()
        val layerName = "route_unit"
        apiParams.addProperty("layerName", layerName)
        apiParams.addProperty("indexFrom", timeFrom)
        apiParams.addProperty("indexTo", timeTo)
        apiParams.addProperty("unitId", itemId)
        if (sendSensors) {
            apiParams.addProperty("calcSensors", "1")
        }
        // measure is applied on conversion, so the same raw messages can give different
        // TrackMessageData for different measure values.
        val messages: List<MessageModel> = unwrapResult(renderApi.getMessages(url, apiParams.toString(), sid))

        return messages.toData(measure)
    }

    /**
     * Asks for the hit-test time of "route_unit" with a fixed 0 argument; the numeric reply is
     * truncated to Long, so 12.9 would become 12.
     */
    override fun createTrackIndex(itemId: Long, sid: String): Long {
        val url = urlHelper.getUrl()
        val layerName = "route_unit"
        val lastMessage: Number = unwrapResult(
                renderApi.getHitTestTime(url, itemId, 0, layerName, sid)
        )
        return lastMessage.toLong()
    }
}
