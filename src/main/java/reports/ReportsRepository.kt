package reports

import app.reports.ReportsRemote
import network.UrlHelper
import report.remote.ReportRemoteApi

/**
 * The server's report calls, made through the report API.
 */
class ReportsRepository(
    private val reportApi: ReportRemoteApi,
    private val urlHelper: UrlHelper
) : ReportsRemote, ReportRemoteApi by reportApi
