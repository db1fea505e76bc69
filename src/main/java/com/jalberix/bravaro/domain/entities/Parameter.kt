/*
 * Holds a parameter's name, value and time; it is Serializable because AppUnit holds a list of
 * them.
 */
package com.jalberix.bravaro.domain.entities

import java.io.Serializable

data class Parameter(
    val name: String?,
    val value: String?,
    val time: Long?
) : Serializable
