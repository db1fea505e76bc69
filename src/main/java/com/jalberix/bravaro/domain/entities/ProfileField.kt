/*
 * Holds a profile field's id, name and value; it is Serializable because AppUnit holds them.
 */
package com.jalberix.bravaro.domain.entities

import java.io.Serializable

data class ProfileField(
    val id: Long?,
    val name: String?,
    val value: String?
) : Serializable
