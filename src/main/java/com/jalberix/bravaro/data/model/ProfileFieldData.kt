/*
 * Holds a unit profile field; it is Serializable because UnitData holds a list of them.
 */
package com.jalberix.bravaro.data.model

import java.io.Serializable

data class ProfileFieldData(
    val id: Long?,
    val name: String?,
    val value: String?
) : Serializable
