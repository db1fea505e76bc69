/*
 * Implements the Bravaro web calls as RemoteHttpClient form posts and turns their JSON replies
 * into Result values. Each data call builds a URL from the endpoint and fills form fields ending
 * with the session id. It then posts, passes a non-success response to throwForResponse, and hands
 * the response to a private parser, all inside executeSafely from ApiCaller. Every parser first
 * asks ErrorParser for a server error and returns it as the Result before looking at the payload.
 * addRemoveLayerRequest sends nothing and only appends a remove-layer entry to a batch.
 */
package remote

import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.bravaro.parse.parseJson
import app.bravaro.parse.readLong
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.Error
import com.jalberix.bravaro.remote.model.MessageModel
import com.jalberix.bravaro.remote.model.Position
import okhttp3.Response as HttpResponse
import com.google.gson.reflect.TypeToken as GenericTypeHolder

class BravaroRemoteClient(
    private val client: RemoteHttpClient
) : ApiCaller(), BravaroRemoteApi {

    override fun getCalcSensors(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<Map<Long, String>>> = executeSafely {
        // ajax.html calls pick the server-side service through svc and carry its arguments as the
        // JSON string in params; for endpoint E the URL is E/bravaro/ajax.html.
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams()
        query.addParam("svc", "/unit/calc_sensors")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = client.postForm(url, query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        parseSensorsResponse(response)
    }

    override fun getMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<MessageModel>> = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams()
        query.addParam("svc", "render/get_messages")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = client.postForm(url, query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        parseMessageList(response)
    }

    override fun getHitTestTime(
        endpoint: String,
        unitId: Long,
        time: Long,
        layerName: String,
        sid: String
    ): Result<Long> = executeSafely {
        // Hit-test time uses its own path rather than ajax.html and sends plain fields; revert is
        // always sent as false.
        val url = "$endpoint/avl_hittest_time"
        val query = RemoteHttpClient.QueryParams()
        query.addParam("unitId", unitId.toString())
        query.addParam("time", time.toString())
        query.addParam("layerName", layerName)
        query.addParam("revert", "false")
        query.addParam("sid", sid)
        val response = client.postForm(url, query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        parseHitTestTime(response)
    }

    /**
     * The body yields Unit after the status check, so the response body is never parsed.
     */
    override fun removeLayer(
        endpoint: String,
        paramsJson: String,
        sid: String
    ) = executeSafely {
        val url = "$endpoint/bravaro/ajax.html"
        val query = RemoteHttpClient.QueryParams()
        query.addParam("svc", "render/remove_layer")
        query.addParam("params", paramsJson)
        query.addParam("sid", sid)
        val response = client.postForm(url, query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        Unit
    }

    override fun getHitTestPositions(
        endpoint: String,
        lat: Double,
        lng: Double,
        scale: Int,
        radius: Int,
        sid: String
    ): Result<List<Position>> = executeSafely {
        val url = "$endpoint/avl_hittest_pos"
        val query = RemoteHttpClient.QueryParams()
        query.addParam("lat", lat.toString())
        query.addParam("lon", lng.toString())
        query.addParam("flags", "48")
        query.addParam("scale", scale.toString())
        // radius is passed in meters, the service expects kilometers
        query.addParam("radius", (radius / 1000.0).toString())
        query.addParam("sid", sid)
        query.addParam("layerName", "")
        val response = client.postForm(url, query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        parseHitTestPositions(response)
    }

    /**
     * Chainable: it mutates and returns the same builder, adding a render/remove_layer entry whose
     * params object is {"layerName": layerName}, parsed by an ErrorAwareJsonParser over the given
     * gson.
     */
    override fun addRemoveLayerRequest(
        builder: BatchRequest,
        gson: Gson,
        layerName: String
    ): BatchRequest {
        val params = JsonObject()
        params.addProperty("layerName", layerName)
        builder.add("render/remove_layer", params, ErrorAwareJsonParser(gson))
        return builder
    }

    private fun parseSensorsResponse(
        response: HttpResponse
    ): Result<List<Map<Long, String>>> {
        val json = response.body?.parseJson()
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return Result(error)
        }
        // Non-array payloads are not errors here. An object reply yields a successful empty list,
        // unlike parseMessageList, which returns Result(Error()).
        return if (json!!.isJsonArray) {
            // The anonymous TypeToken subclass keeps the full generic type List<Map<Long,
            // String>>, which a class literal would lose to erasure, so Gson builds maps with Long
            // keys.
            val list = Gson().fromJson<List<Map<Long, String>>>(
                json,
                object : GenericTypeHolder<List<Map<Long, String>>>() {}.type
            )
            Result(list)
        } else {
            Result(emptyList<Map<Long, String>>())
        }
    }

    private fun parseMessageList(response: HttpResponse): Result<List<MessageModel>> {
        val json = response.body?.parseJson()
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return Result(error)
        }
        return if (json!!.isJsonArray) {
            val messages = Gson().fromJson<List<MessageModel>>(
                json,
                object : GenericTypeHolder<List<MessageModel>>() {}.type
            )
            Result(messages)
        } else {
            Result(Error())
        }
    }

    private fun parseHitTestTime(response: HttpResponse): Result<Long> {
        val json = response.body?.parseJson()
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return Result(error)
        }
        if (json != null && json.isJsonObject) {
            // Success needs a JSON object where readLong finds a value under index, e.g. {"index":
            // 42} gives Result(42). A missing key or a non-object body falls through to
            // Result(Error()).
            val value = json.asJsonObject.let { readLong(it, "index") }
            if (value != null) {
                return Result(value)
            }
        }
        return Result(Error())
    }

    private fun parseHitTestPositions(
        response: HttpResponse
    ): Result<List<Position>> {
        val json = response.body?.parseJson()
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return Result(error)
        }
        // Only a reply whose currMsg holds both pos, as a JSON object, and t yields a position.
        // The result is a one-element list whose time is overwritten from t. Any other shape
        // becomes Result(Error()).
        if (json!!.isJsonObject && json.asJsonObject.has("currMsg")) {
            var msgObject = json.asJsonObject["currMsg"]
            if (msgObject.asJsonObject.has("pos") && msgObject.asJsonObject.has("t")) {
                if (msgObject.asJsonObject["pos"] is JsonObject) {
                    val position = Gson()
                        .fromJson(msgObject.asJsonObject["pos"].asJsonObject, Position::class.java)
                    position.time = msgObject.asJsonObject["t"].asLong
                    return Result(listOf(position))
                }
            }
        }
        return Result(Error())
    }
}
