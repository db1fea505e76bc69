/*
 * Holds a trailer's id and name; it is Serializable because UnitData holds a list of them.
 */
package com.jalberix.bravaro.data.model.item

import java.io.Serializable

data class Trailer(
    val id: Long?,
    val name: String?
) : Serializable
