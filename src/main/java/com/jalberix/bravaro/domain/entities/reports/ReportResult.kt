package com.jalberix.bravaro.domain.entities.reports

/**
 * An executed report: the exported file and its size.
 */
data class ReportResult(
    val filePath: String,
    val size: Long
)
