/*
 * Holds the stored state of one info section: its type name, and whether it is shown and open.
 */
package com.jalberix.bravaro.data.model

data class InfoSectionItemData(
    val type: String,
    val isVisible: Boolean,
    val isOpen: Boolean
)
