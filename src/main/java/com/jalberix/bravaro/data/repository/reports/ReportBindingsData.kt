package com.jalberix.bravaro.data.repository.reports

/**
 * The items a report template is bound to, by kind.
 */
data class ReportBindingsData(
    val units: List<Long>?,
    val groups: List<Long>?,
    val geoFences: List<String>?,
    val geoFencesGroups: List<String>?,
    val unitsByGroup: List<Long>?
)
