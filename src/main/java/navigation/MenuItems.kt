package navigation

import app.menu.MenuItem
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem

/** The ids of the root screen's tabs (RootController.selectNavigationItem). */
private val ROOT_TABS = 0..9

/** The stored navigation menu as root-screen tabs, in the same order. */
fun toMenuItems(items: List<NavigationMenuItem>): List<MenuItem> =
    items.map { MenuItem(it.id, it.isVisible, it.id in ROOT_TABS) }
