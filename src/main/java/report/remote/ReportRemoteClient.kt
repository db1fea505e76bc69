/*
 * Calls the report service with HTTP GET on the endpoint's bravaro/ajax.html, choosing the
 * operation through the svc parameter and passing the params JSON and the sid. The settings,
 * export and execute methods run inside executeSafely and pass any non-successful response to
 * throwForResponse. Before executing a report, the client sends a cleanup call. It counts the
 * execution as a success only when the reply's reportResult holds data. The batch method does not
 * send anything; it only queues the cleanup call.
 */
package report.remote

import app.mapper.map
import app.bravaro.parse.parseJson
import app.remote.ApiCaller
import app.remote.ErrorAwareJsonParser
import app.remote.ErrorParser
import app.remote.RemoteHttpClient
import app.remote.Result
import batch.BatchRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.reports.ReportSettingsModel

class ReportRemoteClient(
    private val client: app.remote.RemoteHttpClient
) : ApiCaller(), ReportRemoteApi {

    override fun getReportSettings(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<ReportSettingsModel> = executeSafely {
        val query = "$endpoint/bravaro/ajax.html"
        val queryParams = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "unit/get_report_settings")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        // The settings request uses the default timeout. Only the export and execute requests pass
        // longTimeout.
        val response = client.get(query, queryParams)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        map(response)
    }

    override fun exportReportResult(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<ByteArray> = executeSafely {
        val query = "$endpoint/bravaro/ajax.html"
        val queryParams = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "report/export_result")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.get(query, queryParams, longTimeout = true)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        // An absent body produces an empty byte array, so callers never get a null array.
        Result(response.body?.bytes() ?: ByteArray(0))
    }

    override fun addCleanupResultRequest(
        builder: BatchRequest,
        gson: Gson
    ): BatchRequest {
        // The builder passed in is changed in place and then returned, so calls can be chained.
        // The empty JSON object here matches the "{}" params that executeReport sends for the same
        // cleanup call.
        builder.add(
            svc = "report/cleanup_result",
            params = JsonObject(),
            parser = ErrorAwareJsonParser(gson)
        )
        return builder
    }

    override fun executeReport(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit> = executeSafely {
        val query = "$endpoint/bravaro/ajax.html"
        val queryParams = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "report/exec_report")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        // This second parameter set uses the same sid but sends empty params, so it clears the
        // result for the session without regard to paramsJson.
        val queryParamsCleanUp = RemoteHttpClient.QueryParams().apply {
            addParam("svc", "report/cleanup_result")
            addParam("params", "{}")
            addParam("sid", sid)
        }
        // Clears the previous report result before a new report is executed
        client.get(query, queryParamsCleanUp)
        // The cleanup response is not checked, so a failed cleanup does not stop the report from
        // executing.
        val response = client.get(query, queryParams, longTimeout = true)
        if (!response.isSuccessful) {
            throwForResponse(response)
        }
        val responseData = (response.body?.parseJson())
        // When the body parses as an error, that error becomes the result, and the reportResult
        // check below is skipped.
        val errorParser = ErrorParser.parseError(responseData)
        if (errorParser != null) return@executeSafely Result(errorParser)
        // Because && binds tighter than ||, each has/size pair is a separate alternative. At least
        // one of tables, attachments, stats or reportLayer must be a non-empty array. For example,
        // {"reportResult":{"tables":[],"stats":[{}]}} passes because of stats.
        if (responseData!!.isJsonObject &&
            responseData.asJsonObject.has("reportResult") &&
            responseData.asJsonObject["reportResult"].isJsonObject &&
            (responseData.asJsonObject["reportResult"]
                .asJsonObject.has("tables") &&
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject["tables"]
                        .asJsonArray.size() > 0 ||
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject.has("attachments") &&
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject["attachments"]
                        .asJsonArray.size() > 0 ||
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject.has("stats") &&
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject["stats"]
                        .asJsonArray.size() > 0 ||
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject.has("reportLayer") &&
                    responseData.asJsonObject["reportResult"]
                        .asJsonObject["reportLayer"]
                        .asJsonArray.size() > 0)
        ) {
            return@executeSafely Result(Unit)
        }
        // An HTTP-successful reply whose reportResult has no data in any of the four fields also
        // goes to throwForResponse.
        throwForResponse(response)
    }
}
