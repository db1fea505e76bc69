/*
 * Holds what a report run needs: the template and the item, each with its resource, and the
 * orientation.
 */
package com.jalberix.bravaro.data.model

data class ReportExecutionPropertiesData(
    val reportTemplateId: Long?,
    val reportTemplateResourceId: Long?,
    val itemId: Long?,
    val itemResourceId: Long?,
    val reportOrientation: String
)
