package com.jalberix.bravaro.domain.entities.reports

/**
 * The last report run: its template, the item it ran for and the page orientation.
 */
data class ReportExecutionPropertiesDomain(
    val reportTemplateId: Long?,
    val reportTemplateResourceId: Long?,
    val itemId: Long?,
    val itemResourceId: Long?,
    val reportOrientation: String
)
