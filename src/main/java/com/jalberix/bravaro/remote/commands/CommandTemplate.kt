package com.jalberix.bravaro.remote.commands

import com.google.gson.annotations.SerializedName

/**
 * A command a unit's hardware supports, as the server lists it (core/get_hw_cmds).
 */
class CommandTemplate {
    @SerializedName("n")
    var name: String? = null

    @SerializedName("c")
    var type: String? = null

    @SerializedName("l")
    var linkType: String? = null

    @SerializedName("p")
    var param: String? = null

    @SerializedName("a")
    var accessLevel: Long? = null
}
