/*
 * Turns a report-settings response into a Result holding either the server's error, when the body
 * has one, or the parsed settings.
 */
package app.mapper

import app.bravaro.parse.parseJson
import app.remote.ErrorParser
import app.remote.Result
import com.google.gson.Gson
import com.jalberix.bravaro.remote.model.reports.ReportSettingsModel
import okhttp3.Response

/** unit/get_report_settings: the unit's report settings, or the server's error. */
fun map(response: Response): Result<ReportSettingsModel> {
    val json = response.body?.parseJson()
    ErrorParser.parseError(json)?.let { return Result(it) }
    // When Gson yields null, an empty ReportSettingsModel is returned instead.
    return Result(Gson().fromJson(json, ReportSettingsModel::class.java) ?: ReportSettingsModel())
}
