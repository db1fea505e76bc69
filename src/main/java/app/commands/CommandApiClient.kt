/*
 * Implements the command operations over RemoteHttpClient. Each direct call builds a form, posts
 * it, throws for a non-successful HTTP response and otherwise parses the body, all inside
 * executeSafely, whose outcome becomes the returned Result. The batch builders make no network
 * call. They add one entry per unit id to a new BatchRequest, pairing a service name with a JSON
 * params object from the companion and a parser for that entry's response.
 */
package app.commands

import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.ErrorParser
import app.remote.JsonResponseParser
import app.remote.RemoteHttpClient
import app.remote.Result
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.commands.CommandTemplate
import parsing.TripDataParser

class CommandApiClient(
    private val client: RemoteHttpClient
) : ApiCaller(), CommandApi {

    /**
     * All three direct calls post a form to the endpoint's /bravaro/ajax.html with svc, params and
     * sid. Only svc and the body parser differ.
     */
    override fun sendCommand(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit> {
        return executeSafely {
            val url = "$endpoint/bravaro/ajax.html"

            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "unit/send_cmd")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }
            val response = client.postForm(url, params)

            // A non-successful status goes to throwForResponse before any parsing, so an error
            // body never reaches the JSON parser; the throw happens inside executeSafely's block.
            if (!response.isSuccessful) {
                throwForResponse(response)
            }

            // A fresh ErrorAwareJsonParser with a new Gson is created per call, and its result is
            // the block's value.
            ErrorAwareJsonParser(Gson()).parseResponse(response)
        }
    }

    override fun fetchHwCommands(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<CommandTemplate>> {
        return executeSafely {
            val url = "$endpoint/bravaro/ajax.html"

            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "core/get_hw_cmds")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }
            val response = client.postForm(url, params)

            if (!response.isSuccessful) {
                throwForResponse(response)
            }

            // Template parsing goes to TripDataParser, not to a parser held by this class.
            TripDataParser.parseTemplates(response)
        }
    }

    override fun execCommand(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit> {
        return executeSafely {
            val url = "$endpoint/bravaro/ajax.html"

            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "unit/exec_cmd")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }

            val response = client.postForm(url, params)

            if (!response.isSuccessful) {
                throwForResponse(response)
            }

            ErrorAwareJsonParser(Gson()).parseResponse(response)
        }
    }

    override fun execCommandOnUnits(
        itemId: LongArray,
        commandName: String,
        params: String
    ): BatchRequest {
        // Each id yields one unit/exec_cmd entry with the same commandName and params, in array
        // order, and an empty array gives an empty BatchRequest. Example: ids [5, 9] give two
        // entries whose params differ only in itemId.
        val batchRequest = BatchRequest()
        itemId.forEach { id ->
            batchRequest.add(
                svc = "unit/exec_cmd",
                params = execParams(id, commandName, params),
                parser = ErrorAwareJsonParser(Gson())
            )
        }
        return batchRequest
    }

    override fun requestHwCommands(itemId: LongArray): BatchRequest {
        // One core/get_hw_cmds entry per id, each parsed by HwCommandsResponseParser, which keeps
        // the raw JSON object instead of building templates.
        val batchRequest = BatchRequest()
        itemId.forEach { id ->
            batchRequest.add(
                svc = "core/get_hw_cmds",
                params = hwCommandsParams(id),
                parser = HwCommandsResponseParser()
            )
        }
        return batchRequest
    }

    /**
     * Returns the error as the Result when ErrorParser finds one, otherwise the whole body as a
     * JsonObject. The !! and asJsonObject assume a non-null object body once no error was found.
     */
    class HwCommandsResponseParser : JsonResponseParser<JsonObject>() {
        override fun parse(json: JsonElement?): app.remote.Result<JsonObject> {
            val error = ErrorParser.parseError(json)
            if (error != null) {
                return app.remote.Result(error)
            }
            val data = json!!.asJsonObject
            return app.remote.Result(data)
        }
    }

    companion object CommandParams {
        internal fun hwCommandsParams(unitId: Long): JsonObject {
            return JsonObject().apply {
                // deviceTypeId is always sent as 0; only unitId varies per unit.
                addProperty("deviceTypeId", 0L)
                addProperty("unitId", unitId)
            }
        }

        /**
         * Same fields as execParams plus commandType; linkType is the empty string, timeout 60 and
         * flags 0.
         */
        internal fun commandParams(
            itemId: Long,
            commandName: String,
            commandType: String,
            params: String
        ): JsonObject {
            return JsonObject().apply {
                addProperty("itemId", itemId)
                addProperty("commandName", commandName)
                addProperty("commandType", commandType)
                addProperty("linkType", "")
                addProperty("param", params)
                addProperty("timeout", 60)
                addProperty("flags", 0)
            }
        }

        /**
         * Used by execCommandOnUnits. The params string goes unchanged into the single "param"
         * field, so itemId 5 and commandName "lock" give {itemId:5, commandName:"lock",
         * linkType:"", param:params, timeout:60, flags:0}.
         */
        internal fun execParams(itemId: Long, commandName: String, params: String): JsonObject {
            return JsonObject().apply {
                addProperty("itemId", itemId)
                addProperty("commandName", commandName)
                addProperty("linkType", "")
                addProperty("param", params)
                addProperty("timeout", 60)
                addProperty("flags", 0)
            }
        }
    }
}
