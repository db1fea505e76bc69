package com.jalberix.bravaro.data.model

import java.io.Serializable

/**
 * A command a unit can run: its name, command type, link type, parameter and the access it needs.
 */
data class CommandData(
    val name: String,
    val type: String?,
    val linkType: String?,
    val param: String?,
    val accessLevel: Long?
) : Serializable
