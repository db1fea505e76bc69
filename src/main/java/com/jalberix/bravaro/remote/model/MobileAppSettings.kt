/*
 * Mutable Gson holder for app id, device and push type; the JSON key "type" fills pushType.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppSettings {
    @SerializedName("appid")
    var appId: String? = null

    @SerializedName("device")
    var device: String? = null

    @SerializedName("type")
    var pushType: String? = null
}
