/*
 * Holds a unit parameter's name, value and time; it is Serializable because the Serializable
 * UnitData holds a list of them.
 */
package com.jalberix.bravaro.data.model

import java.io.Serializable

data class ParameterData(
    val name: String?,
    val value: String?,
    val time: Long?
) : Serializable
