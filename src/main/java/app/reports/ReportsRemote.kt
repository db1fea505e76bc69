package app.reports

import report.remote.ReportRemoteApi

/**
 * The server's report calls as the reports repository makes them.
 */
interface ReportsRemote : ReportRemoteApi
