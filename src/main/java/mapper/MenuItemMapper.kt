/*
 * Converts the stored navigation menu to editor rows and back; a row's position is its list index,
 * and saving sorts rows by that position.
 */
package mapper

import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import model.MenuItemUi

/** Positions follow the stored order. */
fun List<NavigationMenuItem>.toUiItems(): List<MenuItemUi> = mapIndexed { index, item ->
    MenuItemUi(item.id).apply {
        isVisible = item.isVisible
        // The third stored item gets position 2, so saving unedited rows keeps the stored order.
        position = index
    }
}

/** Stored in position order. */
fun List<MenuItemUi>.toDomainItems(): List<NavigationMenuItem> =
    sortedBy { it.position }.map { NavigationMenuItem(it.id, it.isVisible) }
