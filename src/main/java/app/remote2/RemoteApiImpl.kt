/*
 * Implements RemoteApi on top of a single RemoteHttpClient, which is its only field. Each call
 * builds a URL from the given endpoint and packs an svc name, the caller's params JSON and the
 * session id into query params. It sends them with postForm or getByQuery and runs inside
 * ApiCaller.executeSafely. A response that passes isSuccessful goes to a matching parse function,
 * and any other goes to throwForResponse. Six methods share requestSearchItems and differ only in
 * the parser they apply. changeDataFlags and queueCustomPropertyUpdate make no HTTP call
 * themselves; they only add requests to a BatchRequest the caller owns.
 */
package app.remote2

import batch.BatchRequest
import items.CounterType
import app.flags.DataFlagsBuilder
import api.parseTemplatesResponse
import app.bravaro.parse.ItemsByClassParser
import app.parse.SensorMapParser
import app.bravaro.parse.getArray
import app.bravaro.parse.getObject
import app.bravaro.parse.parseJson
import app.bravaro.parse.readLong
import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.unit.remote.CheckUpdatesResult
import app.unit.remote.parseAvlEvents
import app.unit.remote.parseCheckUpdates
import app.unit.remote.parseCount
import app.unit.remote.parseHwTypes
import app.unit.remote.parseItems
import app.unit.remote.parsePositions
import app.unit.remote.parseProfileTypes
import okhttp3.Response
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import com.jalberix.bravaro.remote.item.ProfileType
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor

/**
 * Every call here posts to <base>/bravaro/ajax.html with svc, params and sid, except getAvlEvents,
 * which uses its own path.
 */
class RemoteApiImpl(
    private val client: RemoteHttpClient
) : ApiCaller(), RemoteApi {

    /**
     * Uses the same core/search_items request as searchItems. Only parseCount, which also receives
     * endpoint, turns the reply into a number.
     */
    override fun countItems(endpoint: String, paramsJson: String, sid: String): Result<Int> = executeSafely {
        val response = requestSearchItems(endpoint, paramsJson, sid)
        // A response that fails isSuccessful never reaches a parser and goes to throwForResponse instead.
        if (response.isSuccessful) {
            return@executeSafely parseCount(response, endpoint)
        }
        throwForResponse(response)
    }

    override fun searchItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>> = executeSafely {
        val response = requestSearchItems(endpoint, paramsJson, sid)
        if (response.isSuccessful) {
            return@executeSafely parseItems(response, endpoint)
        }
        throwForResponse(response)
    }

    /**
     * Sends its query with getByQuery rather than postForm. The URL and query are built before
     * executeSafely, so only the request and the parsing run inside it.
     */
    override fun loadProfileTypes(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<ProfileType>> {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "file/type_library")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        return executeSafely {
            val response = client.getByQuery(url, query)
            if (response.isSuccessful) {
                parseProfileTypes(response)
            } else {
                throwForResponse(response)
            }
        }
    }

    /**
     * Same request and same parseItems call as searchItems and fetchItems.
     */
    override fun loadItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>> = executeSafely {
        val response = requestSearchItems(endpoint, paramsJson, sid)
        if (response.isSuccessful) {
            return@executeSafely parseItems(response, endpoint)
        }
        throwForResponse(response)
    }

    /**
     * Sends the property change at once with a caller-built paramsJson, while
     * queueCustomPropertyUpdate puts the same svc into a batch instead. A fresh Gson is given to
     * ErrorAwareJsonParser, which reads the successful body.
     */
    override fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): Result<Unit> =
        executeSafely {
            val url = "$endpoint/bravaro/ajax.html"
            val query = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "item/update_custom_property")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }
            val response = client.postForm(url, query)
            return@executeSafely if (response.isSuccessful) {
                ErrorAwareJsonParser(Gson()).parseResponse(response)
            } else {
                throwForResponse(response)
            }
        }

    override fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): Result<Unit> {
        val url = "$apiUrl/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "/unit/update_video_settings")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        return executeSafely {
            val response = client.postForm(url, query)
            // Success is decided by isSuccessful alone, and the reply body is not read.
            if (response.isSuccessful) {
                // Closing releases the OkHttp connection, because the body is never consumed on
                // this path.
                response.close()
                Result(Unit)
            } else {
                throwForResponse(response)
            }
        }
    }

    override fun fetchItems(endpoint: String, paramsJson: String, sid: String): Result<List<Item>> = executeSafely {
        val response = requestSearchItems(endpoint, paramsJson, sid)
        if (response.isSuccessful) {
            return@executeSafely parseItems(response, endpoint)
        }
        throwForResponse(response)
    }

    override fun getUnitSensors(
        unitId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<Sensor>> = executeSafely {
        // The sensors come from a core/search_items reply, so paramsJson must select items that
        // carry a sens object. Each sensor's unit id is then read from its returned item in
        // parseSensors.
        val response = requestSearchItems(endpoint, paramsJson, sid)
        if (response.isSuccessful) {
            return@executeSafely parseSensors(response)
        }
        throwForResponse(response)
    }

    /**
     * Public but not part of RemoteApi. It returns the raw core/search_items response without
     * checking it, so every caller tests isSuccessful itself.
     */
    fun requestSearchItems(endpoint: String, paramsJson: String, sid: String): Response {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/search_items")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        return client.postForm(url, query)
    }

    override fun changeDataFlags(
        builder: BatchRequest,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addFlags: List<Long>?,
        removeFlags: List<Long>?,
        hostUrl: String,
        gson: Gson
    ): BatchRequest {
        // DataFlagsBuilder turns the unit and flag lists into the spec JSON. Null flag lists are
        // passed to it unchanged.
        val spec = DataFlagsBuilder.buildSpec(
            addUnits = addUnits,
            removeUnits = removeUnits,
            addFlags = addFlags,
            removeFlags = removeFlags
        )

        // The batch params are an object whose only member is spec.
        val params = JsonObject().apply {
            add("spec", spec)
        }

        // No HTTP call happens here. The update is only added to builder under a fixed batch key,
        // with an ItemsByClassParser built from the caller's gson and hostUrl to read its reply.
        builder.addKeyedRequest(
            svc = "core/update_data_flags",
            batchKey = "batch_key_units_data_flags",
            params = params,
            parser = ItemsByClassParser(gson, hostUrl)
        )
        // Returns the same builder it was given, so calls can be chained.
        return builder
    }

    override fun queueCustomPropertyUpdate(
        builder: BatchRequest,
        unitId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchRequest {
        // Wrapping in JsonPrimitive keeps unitId a number and key and value strings. For example,
        // unitId 42, key "color" and value "red" give itemId 42, name "color" and value "red".
        val item = mapOf(
            "itemId" to JsonPrimitive(unitId),
            "name" to JsonPrimitive(key),
            "value" to JsonPrimitive(value)
        )
        // Uses addRequest rather than addKeyedRequest, so this entry gets no batch key.
        builder.addRequest(
            svc = "item/update_custom_property",
            params = item,
            parser = ErrorAwareJsonParser(gson)
        )
        return builder
    }

    override fun checkUpdates(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<CheckUpdatesResult> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "/events/check_updates")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        // Like getHwTypes and loadPositions, it sends the caller's paramsJson unchanged and adds
        // no fields of its own.
        val response = client.postForm(url, query)
        if (response.isSuccessful) {
            parseCheckUpdates(response)
        } else {
            throwForResponse(response)
        }
    }

    override fun getHwTypes(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<String> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/get_hw_types")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, query)
        if (response.isSuccessful) {
            // parseHwTypes yields the hardware types as one String, not as a parsed list.
            parseHwTypes(response)
        } else {
            throwForResponse(response)
        }
    }

    override fun loadPositions(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<Position>> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "messages/load_interval")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }

        val response = client.postForm(url, query)
        if (response.isSuccessful) {
            parsePositions(response)
        } else {
            throwForResponse(response)
        }
    }

    override fun getNotificationTemplates(
        unitId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): Result<List<NotificationTemplate>> = executeSafely {
        val response = requestSearchItems(endpoint, paramsJson, sid)
        if (response.isSuccessful) {
            // unitId goes only to parseTemplatesResponse, which reads the templates out of the
            // shared search reply.
            return@executeSafely parseTemplatesResponse(unitId, response)
        }
        throwForResponse(response)
    }

    override fun getDataFlagsUpdates(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Map<CounterType, List<Item>>> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams().apply {
            // Uses the same svc as changeDataFlags but sends it at once with a caller-built
            // paramsJson, outside any batch. The reply is parsed with a fresh Gson, and endpoint
            // is used as the host URL.
            addParam("svc", "core/update_data_flags")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, query)
        if (response.isSuccessful) {
            ItemsByClassParser(Gson(), endpoint).parseResponse(response)
        } else {
            throwForResponse(response)
        }
    }

    override fun getAvlEvents(
        endpoint: String,
        sid: String
    ): Result<ItemEventsResponse> = executeSafely {
        // Sent as a GET whose only query value is the session id, with no svc or params.
        val url = "$endpoint/avl_evts"
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("sid", sid)
        }

        val response = client.getByQuery(url, query)

        if (response.isSuccessful) {
            parseAvlEvents(response)
        } else {
            throwForResponse(response)
        }
    }

    // Collects the sensors of every unit in the search result, tagging each with its unit id.
    private fun parseSensors(response: Response): Result<List<Sensor>> {
        val gson = Gson()
        // response.body may be null, so jsonRoot is nullable and every later step on it is
        // null-safe.
        val jsonRoot = response.body?.parseJson()

        // An error reply is returned before any sensor is read, with the error carried in the
        // Result.
        ErrorParser.parseError(jsonRoot)?.let { return Result(it) }

        val root = jsonRoot?.asJsonObject
        // A reply with no items array yields an empty list rather than an error.
        val items = root?.getArray("items") ?: return Result(emptyList<Sensor>())
        val result = mutableListOf<Sensor>()

        for (elem in items) {
            // Array entries that are not objects, and items without a sens object, are skipped
            // silently.
            if (!elem.isJsonObject) continue
            val item = elem.asJsonObject
            val unitId = readLong(item, "id")
            val sensMap = item.getObject("sens") ?: continue

            // Only the map's values are kept and its keys are dropped. For example, items [{id 5
            // with two sens entries}, {id 6 with no sens}] give two sensors, both with unitId 5.
            val sensorList = SensorMapParser.parseSensorMap(gson, sensMap).values.toMutableList()
            // The tag is needed because sensors from all units end up in one flat list.
            sensorList.forEach { it.unitId = unitId }
            result.addAll(sensorList)
        }
        return Result(result)
    }
}
