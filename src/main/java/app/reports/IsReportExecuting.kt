package app.reports

import app.data.ReportRepository

/** Whether a report is being executed right now. */
class IsReportExecuting(private val reportRepository: ReportRepository) {
    operator fun invoke(): Boolean = !reportRepository.isReportReady
}
