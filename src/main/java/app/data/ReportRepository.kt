/*
 * Declares report access: running a report for a unit over a time range with a template, listing
 * templates, and reading the last result and the report settings.
 */
package app.data

import app.api.ApiException2
import app.session.SessionException
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.reports.Template
import java.io.IOException

interface ReportRepository {
    /**
     * Declares three checked exceptions and also returns a nullable ReportResult, so callers must
     * handle both a throw and null; timeZone may be null.
     */
    @Throws(IOException::class, ApiException2::class, SessionException::class)
    fun executeReport(
        unitId: Long,
        id: Long,
        reportType: String,
        template: Template,
        fromTime: Long,
        toTime: Long,
        timeZone: String?
    ): ReportResult?

    val reportTemplates: List<Template>
    val isReportReady: Boolean
    /**
     * lastReport is nullable, and getReportsSettings, which takes a timeout in milliseconds, may
     * also return null.
     */
    val lastReport: ReportResult?
    fun getReportsSettings(timeoutMillis: Long): ReportsSettings?
}
