package com.jalberix.bravaro.remote.item

import com.google.gson.annotations.SerializedName

/**
 * An entry of the profile type library as the server gives it (file/type_library).
 */
class ProfileType {
    @SerializedName("id")
    var id: Long = 0L

    @SerializedName("n")
    var name: String? = null

    @SerializedName("v")
    var value: String? = null
}
