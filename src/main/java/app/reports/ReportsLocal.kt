package app.reports

import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import java.io.File

/**
 * What the reports keep on the device: the last run's properties, the last built report and the
 * folder its PDF files are written to.
 */
interface ReportsLocal {
    var reportProperties: ReportExecutionPropertiesDomain?
    var lastReport: ReportResult?
    val reportsDir: File
}
