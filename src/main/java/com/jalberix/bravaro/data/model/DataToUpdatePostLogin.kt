package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.repository.reports.ReportTemplateData

/**
 * What is loaded right after sign-in: the user's date-time format and first week day, the
 * daylight saving intervals, the user and resource items, the bound report templates, the
 * drivers and the keys.
 */
data class DataToUpdatePostLogin(
    val locale: Pair<String?, Int?>,
    val dstIntervals: List<Pair<Long, Long>>,
    val users: List<Any?>,
    val resources: List<ResourceData>,
    val reportTemplates: List<ReportTemplateData>,
    val drivers: List<DriverData>,
    val keys: List<Any?>
)
