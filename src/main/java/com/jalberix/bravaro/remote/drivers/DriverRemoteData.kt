package com.jalberix.bravaro.remote.drivers

import com.google.gson.annotations.SerializedName

/**
 * A driver of a resource as the server sends it (resource `drvrs`): id, name, description, phone
 * and the unit it is bound to (bu, 0 when none).
 */
class DriverRemoteData {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("ds")
    var description: String? = null

    @SerializedName("p")
    var phone: String? = null

    @SerializedName("bu")
    var unitId: Long? = null

    var resourceId: Long = 0L
}
