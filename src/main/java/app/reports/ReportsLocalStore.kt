/*
 * Stores report data for ReportsLocal: run properties go to the private "reports" preferences as
 * Gson JSON and are parsed again on every read, while the last report stays only in memory and is
 * gone with this instance.
 */
package app.reports

import android.content.Context
import com.google.gson.Gson
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import java.io.File

/**
 * ReportsLocal in the app's preferences ("reports"); PDF files go to the cache folder "reports".
 */
class ReportsLocalStore(context: Context) : ReportsLocal {

    private val preferences = context.getSharedPreferences("reports", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Setting null removes the key, so the next read returns null; apply() writes to disk in the
     * background.
     */
    override var reportProperties: ReportExecutionPropertiesDomain?
        get() = preferences.getString(KEY_PROPERTIES, null)
            ?.let { gson.fromJson(it, ReportExecutionPropertiesDomain::class.java) }
        set(value) = preferences.edit().putString(KEY_PROPERTIES, value?.let { gson.toJson(it) }).apply()

    override var lastReport: ReportResult? = null

    override val reportsDir: File = File(context.cacheDir, "reports")

    private companion object {
        const val KEY_PROPERTIES = "execution_properties"
    }
}
