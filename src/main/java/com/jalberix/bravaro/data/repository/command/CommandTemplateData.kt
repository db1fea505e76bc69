package com.jalberix.bravaro.data.repository.command

/**
 * A command template of a unit's hardware: its type, name, link type, parameter and the access it
 * needs.
 */
data class CommandTemplateData(
    val type: String,
    val name: String?,
    val linkType: String?,
    val param: String?,
    val accessLevel: Long?
)
