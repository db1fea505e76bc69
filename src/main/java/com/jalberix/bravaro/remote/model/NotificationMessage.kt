/*
 * Gson model of a notification: time, text, notification name and id, unit id, and latitude and
 * longitude read from separate keys. Every field defaults to null.
 */
package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

class NotificationMessage(
    @SerializedName("tm") var time: Long? = null,
    @SerializedName("text") var text: String? = null,
    @SerializedName("nf") var notificationName: String? = null,
    @SerializedName("uid") var unitId: Long? = null,
    @SerializedName("lon") var longitude: Double? = null,
    @SerializedName("lat") var latitude: Double? = null,
    @SerializedName("nid") var notificationId: Long? = null
)
