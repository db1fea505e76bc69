/*
 * Holds a report template's id with the items it is bound to.
 */
package com.jalberix.bravaro.data.repository.reports

data class ReportTemplateDetailsData(
    val id: Long,
    val bindings: ReportBindingsData?
)
