package com.jalberix.bravaro.data.model.item

/**
 * A mobile app registered on the server for push notifications.
 */
data class MobileAppData(
    var id: Long? = null,
    var userId: Long? = null,
    var name: String? = null,
    var registrationId: String? = null,
    var appId: String? = null,
    var pushType: String? = null,
    var device: String? = null,
    var deviceId: String? = null,
    var userName: String? = null,
    var urlHash: Int? = null
)
