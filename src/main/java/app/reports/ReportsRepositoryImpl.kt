package app.reports

import app.config.ServerSettings
import app.data.ReportRepository
import app.event.EventPublisher
import app.event.EventType
import app.remote.BravaroResultMapper
import app.session.SessionLocal
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.reports.Template
import java.io.File
import report.remote.ReportRemoteApi

/**
 * Reports on the Bravaro server: a report is executed for a template and an item over an
 * interval (seconds on the server), then exported as a PDF file in the reports folder. The
 * templates are the session's. REPORT_READY is published when a report's file is written.
 */
class ReportsRepositoryImpl(
    private val remote: ReportRemoteApi,
    private val local: ReportsLocal,
    private val session: SessionLocal,
    private val observable: EventPublisher
) : BravaroResultMapper(), ReportRepository {

    @Volatile
    private var executing = false

    /**
     * itemId is the unit, group or geofence; itemResourceId is the geofence's resource (0 for
     * units and groups), which then is the report object and the geofence its second id.
     */
    override fun executeReport(
        unitId: Long,
        id: Long,
        reportType: String,
        template: Template,
        fromTime: Long,
        toTime: Long,
        timeZone: String?
    ): ReportResult? {
        executing = true
        try {
            val url = ServerSettings.baseUrl
            val sid = session.sid()
            val params = JsonObject().apply {
                addProperty("reportResourceId", template.resourceId)
                addProperty("reportTemplateId", template.id)
                addProperty("reportObjectId", if (id != 0L) id else unitId)
                addProperty("reportObjectSecId", if (id != 0L) unitId else 0L)
                add("interval", JsonObject().apply {
                    addProperty("from", fromTime / 1000)
                    addProperty("to", toTime / 1000)
                    addProperty("flags", 0)
                })
            }
            unwrapResult(remote.executeReport(url, params.toString(), sid))
            val export = JsonObject().apply {
                addProperty("format", FORMAT_PDF)
                addProperty("pageOrientation", timeZone)
                addProperty("pageSize", "a4")
                addProperty("attachMap", 1)
            }
            val pdf = unwrapResult(remote.exportReportResult(url, export.toString(), sid))
            val dir = local.reportsDir.apply { mkdirs() }
            val file = File(dir, "${template.name} - $reportType.pdf".replace('/', '_'))
            file.writeBytes(pdf)
            val report = ReportResult(file.path, file.length())
            local.lastReport = report
            observable.publish(EventType.REPORT_READY)
            return report
        } finally {
            executing = false
        }
    }

    override val reportTemplates: List<Template>
        get() = session.reportTemplates.orEmpty().map { Template(it.id, it.resourceId, it.name, it.type) }

    override val isReportReady: Boolean
        get() = !executing

    override val lastReport: ReportResult?
        get() = local.lastReport

    /**
     * The unit's speeding settings; the argument is the unit id.
     */
    override fun getReportsSettings(timeoutMillis: Long): ReportsSettings? {
        val params = JsonObject().apply { addProperty("itemId", timeoutMillis) }
        val settings = unwrapResult(remote.getReportSettings(ServerSettings.baseUrl, params.toString(), session.sid()))
        return ReportsSettings(settings.speedingMode, settings.speedLimit, settings.speedingMinDuration)
    }

    private companion object {
        const val FORMAT_PDF = 2
    }
}
