/*
 * Implements ApiService over RemoteHttpClient. Every single call builds the same URL, the endpoint
 * plus the fixed ajax path. It sends a GET whose query names the service in svc and carries params
 * and sid, checks the status, then turns the body into a Result inside executeSafely from
 * ApiCaller. The batch variant sends nothing itself: it only fills a BatchRequest for the caller
 * to send.
 */
package api

import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.RemoteHttpClient
import app.remote.Result
import app.remote.ErrorParser
import app.bravaro.parse.ResourceDataParser
import app.bravaro.parse.parseJson
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel
import batch.BatchRequest
import java.lang.reflect.Type

class ApiServiceImpl(
    private val client: RemoteHttpClient
) : ApiCaller(), ApiService {

    /**
     * Queues one resource/update_notification entry per JsonObject, in list order, each with its
     * own error-aware parser; an empty list yields an empty BatchRequest.
     */
    override fun updateNotifications(params: List<JsonObject>): BatchRequest {
        val sb = BatchRequest()
        params
            .forEach { param ->
                sb.add("resource/update_notification",
                    param,
                    ErrorAwareJsonParser(Gson()))
            }

        return sb
    }

    override fun updateDataFlags(
        resourceId: Long,
        apiUrl: String,
        paramsJson: String,
        sid: String
    ): Result<List<ResourceData>> {
        return executeSafely {
            // Plain concatenation, so apiUrl must be a base without a trailing slash, or the path
            // gets a doubled slash.
            val url: String = apiUrl + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "core/update_data_flags")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }

            val resp = client.get(url, params)
            if (!resp.isSuccessful) {
                throwForResponse(resp)
            }

            // resourceId is never sent in the query; it reaches only the parser.
            val parser = ResourceDataParser(Gson(), resourceId)

            return@executeSafely parser.parseResponse(resp)
        }
    }

    override fun getNotificationData(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<List<NotificationTemplateDetailed>> {
        return executeSafely {
            val url: String = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "resource/get_notification_data")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }

            val resp = client.get(url, params)
            if (!resp.isSuccessful) {
                throwForResponse(resp)
            }

            // This is the last expression of the block, so the Result from parseDetailedResponse,
            // error or template list, is what executeSafely gets.
            parseDetailedResponse(resp)
        }
    }

    override fun updateNotification(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit> {
        return executeSafely {
            val url: String = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "resource/update_notification")
                // Encoded: the name and text are the user's own (a text's %UNIT% or an & would break the query).
                addParam("params", paramsJson, true)
                addParam("sid", sid)
            }

            val resp = client.get(url, params)
            if (!resp.isSuccessful) {
                throwForResponse(resp)
            }

            // A missing body gives a null json that is still handed to ErrorParser; when it
            // reports no message, the call succeeds with Unit.
            val json = resp.body?.parseJson()

            return@executeSafely ErrorParser.parseError(json)
                ?.let { Result(errorMessage = it) }
                ?: Result(Unit)
        }
    }

    override fun updateMobileApp(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<MobileAppModel> {
        return executeSafely {
            val url: String = endpoint + "/bravaro/ajax.html"
            val params = RemoteHttpClient.QueryParams().apply {
                addParam("svc", "user/update_mobile_app")
                addParam("params", paramsJson)
                addParam("sid", sid)
            }

            val resp = client.get(url, params)
            // Unlike the other calls, the body is parsed before the status check; the json!! below
            // throws when the body is absent.
            val json = resp.body?.parseJson()
            if (!resp.isSuccessful) {
                throwForResponse(resp)
            }

            // Element 1 holds the full model; when it is null, the model is built from element 0
            val model: MobileAppModel = if (!json!!.asJsonArray[1].isJsonNull) {
                val gson: Gson = Gson()
                // Shadows the outer json with element 1 as an object, which Gson maps onto the
                // whole model.
                val json: JsonObject = json.asJsonArray[1].asJsonObject
                val listType: Type = object : com.google.gson.reflect.TypeToken<MobileAppModel?>() {}.type
                gson.fromJson(json, listType)
            } else {
                // Element 0 must be a number; it alone builds the model through the single-Long
                // constructor.
                MobileAppModel(json.asJsonArray[0].asLong)
            }
            Result(model)
        }
    }
}
