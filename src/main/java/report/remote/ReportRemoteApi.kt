/*
 * Declares the remote report operations: reading report settings, exporting a report result as
 * bytes, executing a report, and adding a result-cleanup call to a caller-supplied batch request.
 */
package report.remote

import app.remote.Result
import batch.BatchRequest
import com.google.gson.Gson
import com.jalberix.bravaro.remote.model.reports.ReportSettingsModel

interface ReportRemoteApi {

    fun addCleanupResultRequest(
        builder: BatchRequest,
        gson: Gson
    ): BatchRequest

    fun getReportSettings(endpoint: String, paramsJson: String, sid: String): Result<ReportSettingsModel>

    fun exportReportResult(endpoint: String, paramsJson: String, sid: String): Result<ByteArray>

    fun executeReport(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): Result<Unit>

}
