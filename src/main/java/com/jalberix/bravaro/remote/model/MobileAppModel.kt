/*
 * Gson model of a registered mobile app: id, name, registration id, nested custom properties and
 * settings. Because every parameter defaults to null, Kotlin also generates a no-argument
 * constructor.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class MobileAppModel(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("n") var name: String? = null,
    @SerializedName("uid") var registrationId: String? = null,
    @SerializedName("cp") var customProperty: MobileAppCustomProperty? = null,
    @SerializedName("as") var appSettings: MobileAppSettings? = null,
    @SerializedName("e") var e: Int? = null
)
