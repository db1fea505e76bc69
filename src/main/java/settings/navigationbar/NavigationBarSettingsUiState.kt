/*
 * Immutable snapshot the screen draws; items default to empty before loading.
 */
package settings.navigationbar

import model.MenuItemUi

data class NavigationBarSettingsUiState(
    val navigationMenuItems: List<MenuItemUi> = emptyList()
)
