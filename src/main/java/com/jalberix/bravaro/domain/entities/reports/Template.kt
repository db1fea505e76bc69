package com.jalberix.bravaro.domain.entities.reports

/**
 * A report template of a resource.
 */
data class Template(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val type: String?
)
