package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A unit sensor as the server describes it. unitId is not sent and is set by the caller.
 */
class Sensor {
    var unitId: Long? = null

    @SerializedName("id")
    var id: Long? = null

    @SerializedName("n")
    var name: String? = null

    @SerializedName("t")
    var type: String? = null

    @SerializedName("d")
    var description: String? = null

    @SerializedName("m")
    var metrics: String? = null

    @SerializedName("p")
    var parameter: String? = null

    @SerializedName("f")
    var flags: Long? = null

    @SerializedName("c")
    var configuration: String? = null

    @SerializedName("ct")
    var creationTime: Long? = null
}
