package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/**
 * An item found on the server: its id, class id (cls) and name.
 */
open class Item {
    @SerializedName("id")
    var id: Long? = null

    @SerializedName("cls")
    var cls: Int? = null

    @SerializedName("nm")
    var name: String? = null
}
