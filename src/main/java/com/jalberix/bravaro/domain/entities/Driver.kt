/*
 * Holds a driver's id, name and phone; it is Serializable because AppUnit holds a list of them.
 */
package com.jalberix.bravaro.domain.entities

import java.io.Serializable

data class Driver(
    val id: Long,
    val name: String?,
    val phone: String? = null
) : Serializable
