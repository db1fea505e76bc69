package batch

import app.remote.JsonResponseParser
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The calls of one core/batch request, in the order they were added. Each call keeps the parser
 * that reads its answer and, optionally, a key to find that answer by.
 */
class BatchRequest {

    class Entry(
        val svc: String,
        val params: JsonObject,
        val parser: JsonResponseParser<*>,
        val key: String?
    )

    val entries = ArrayList<Entry>()

    fun add(svc: String, params: JsonObject, parser: JsonResponseParser<*>): BatchRequest = apply {
        entries.add(Entry(svc, params, parser, null))
    }

    fun add(svc: String, key: String, params: JsonObject, parser: JsonResponseParser<*>): BatchRequest = apply {
        entries.add(Entry(svc, params, parser, key))
    }

    fun add(svc: String, params: Map<String, JsonElement>, parser: JsonResponseParser<*>): BatchRequest =
        add(svc, JsonObject().apply { params.forEach { (k, v) -> add(k, v) } }, parser)

    fun request(svc: String, params: Map<String, JsonElement>, parser: JsonResponseParser<*>): BatchRequest =
        add(svc, params, parser)

    fun addRequest(svc: String, params: Map<String, JsonElement>, parser: JsonResponseParser<*>): BatchRequest =
        add(svc, params, parser)

    fun addKeyedRequest(svc: String, batchKey: String, params: JsonObject, parser: JsonResponseParser<*>): BatchRequest =
        add(svc, batchKey, params, parser)
}
