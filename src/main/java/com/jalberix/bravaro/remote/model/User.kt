package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The user as the server describes it at sign-in: id, name, flags, the account it belongs to
 * (bact), its properties and mobile apps.
 */
class User {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("nm")
    var name: String? = null

    @SerializedName("fl")
    var flags: Long? = null

    @SerializedName("bact")
    var accountId: Long? = null

    @SerializedName("prp")
    var properties: Map<String, String>? = null

    @SerializedName("mapps")
    var mobileApps: List<MobileAppModel>? = null
}
