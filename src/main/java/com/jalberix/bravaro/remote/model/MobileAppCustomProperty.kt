/*
 * Mutable Gson holder for an app's custom properties: sound name, URL hash, user id and user name;
 * each field stays null when its key is absent.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppCustomProperty {
    @SerializedName("sl")
    var sl: Int? = null

    @SerializedName("sn")
    var soundName: String? = null

    @SerializedName("uh")
    var urlHash: Int? = null

    @SerializedName("ui")
    var userId: Long? = null

    @SerializedName("un")
    var userName: String? = null
}
