package batch

import app.bravaro.parse.parseJson
import app.remote.ApiCaller
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Posts `svc=core/batch` with `params={"params":[{"svc":..,"params":{..}},..],"flags":0}` and sid.
 * The server answers with an array holding one result per call, in order; each one is read by the
 * parser of its call. An error object in place of the array fails the whole batch.
 */
class BatchApiImpl(private val client: RemoteHttpClient) : ApiCaller(), BatchApi {

    override fun execute(url: String, request: BatchRequest, sid: String): Result<BatchResponse> = executeSafely {
        val calls = JsonArray()
        request.entries.forEach { entry ->
            calls.add(JsonObject().apply {
                addProperty("svc", entry.svc)
                add("params", entry.params)
            })
        }
        val batchParams = JsonObject().apply {
            add("params", calls)
            addProperty("flags", 0)
        }
        val query = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/batch")
            addParam("params", batchParams.toString())
            addParam("sid", sid)
        }
        val response = client.postForm("$url/bravaro/ajax.html", query)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        val json = response.body?.parseJson()
        ErrorParser.parseError(json)?.let { return@executeSafely Result(it) }

        val answers = json?.takeIf { it.isJsonArray }?.asJsonArray
        val results = request.entries.mapIndexed { index, entry ->
            entry.parser.parse(answers?.takeIf { index < it.size() }?.get(index))
        }
        Result(BatchResponse(request, results))
    }
}
