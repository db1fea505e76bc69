package com.jalberix.bravaro.remote.commands

import com.google.gson.annotations.SerializedName

/**
 * A command that a unit's device takes, as core/get_hw_cmds lists it: name, command type, link
 * type, parameter, access flag and flags.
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

    @SerializedName("f")
    var flags: Int = 0
}
