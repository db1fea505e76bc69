package com.jalberix.bravaro.domain.entities

/**
 * A section of the unit info screen: its type name and whether it is shown and open.
 */
data class InfoSectionItem(
    val type: String,
    var isVisible: Boolean = true,
    var isOpen: Boolean = false
)
