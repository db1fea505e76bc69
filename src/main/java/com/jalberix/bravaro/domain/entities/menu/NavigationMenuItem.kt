package com.jalberix.bravaro.domain.entities.menu

/**
 * An item of the navigation menu and whether it is shown.
 */
data class NavigationMenuItem(
    val id: Int,
    val isVisible: Boolean
)
