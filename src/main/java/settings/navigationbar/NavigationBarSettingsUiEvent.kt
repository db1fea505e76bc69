/*
 * Closed set of actions the screen sends to its handler: load, move one item by index, save.
 */
package settings.navigationbar

sealed interface NavigationBarSettingsUiEvent {

    object LoadItemsEvent : NavigationBarSettingsUiEvent

    data class ReorderNavigationMenuItem(val fromIndex: Int, val toIndex: Int) : NavigationBarSettingsUiEvent

    object SaveItemsEvent : NavigationBarSettingsUiEvent
}
