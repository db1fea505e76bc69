package com.jalberix.bravaro.remote.model

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A notification of a resource as the server lists it ("unf"). resourceId is not sent and is set
 * by the parser.
 */
class NotificationTemplate {
    var resourceId: Long = 0L

    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("txt")
    var text: String? = null

    @SerializedName("e")
    var enabled: Int? = null

    @SerializedName("ta")
    var activationTime: Long? = null

    @SerializedName("un")
    var units: List<Long>? = null

    @SerializedName("trg")
    var trigger: Trigger? = null

    @SerializedName("act")
    var actions: JsonArray? = null

    class Trigger {
        @SerializedName("t")
        var type: String? = null

        @SerializedName("p")
        var parameters: JsonElement? = null
    }
}
