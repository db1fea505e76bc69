package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UserPropertyData

/**
 * The signed-in user: id, name, the resource it owns, its access, mobile apps, properties and
 * services.
 */
data class UserData(
    val id: Long,
    val name: String,
    val resourceId: Long? = null,
    val userAccessLevel: Long? = null,
    val flags: Long? = null,
    val mobileApps: List<MobileAppData>? = null,
    val property: UserPropertyData = UserPropertyData(),
    val canChangePassword: Boolean = false,
    val services: UserServicesData? = null
)
