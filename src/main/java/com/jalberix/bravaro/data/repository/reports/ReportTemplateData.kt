package com.jalberix.bravaro.data.repository.reports

/**
 * A report template of a resource and the items it is bound to.
 */
data class ReportTemplateData(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val type: String?,
    var bindings: ReportBindingsData? = null
)
