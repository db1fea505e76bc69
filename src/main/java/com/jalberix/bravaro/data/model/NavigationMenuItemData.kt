/*
 * Holds a stored menu entry: the item's integer id and whether it is shown.
 */
package com.jalberix.bravaro.data.model

data class NavigationMenuItemData(
    val id: Int,
    val isVisible: Boolean
)
