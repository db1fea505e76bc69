package com.jalberix.bravaro.data.model

/**
 * A driver of a resource and the unit it is bound to, if any.
 */
data class DriverData(
    val id: Long,
    val resourceId: Long,
    val name: String?,
    val phone: String?,
    val unitId: Long?
)
