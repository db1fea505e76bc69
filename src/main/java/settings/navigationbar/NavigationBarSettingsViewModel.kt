package settings.navigationbar

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import mapper.toDomainItems
import mapper.toUiItems
import model.MenuItemUi
import reorderable.moveItem
import usecase.LoadNavigationMenuItemsUseCase
import usecase.SaveNavigationMenuItemsUseCase

/**
 * The editable list lives in uiState. Locked items are held aside, are never shown or reordered,
 * and are appended on save.
 */
class NavigationBarSettingsViewModel(
    private val loadNavigationMenuItems: LoadNavigationMenuItemsUseCase,
    private val saveNavigationMenuItems: SaveNavigationMenuItemsUseCase
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(NavigationBarSettingsUiState())
    val uiState = mutableUiState.asStateFlow()

    /**
     * Holds the enabled, locked items from the last load. saveItems appends them after the UI
     * list.
     */
    private var navigationMenuItems = listOf<MenuItemUi>()

    private var itemsLoaded = false

    private fun loadItems() {
        // Disabled items are dropped from both lists, so they are left out of the saved list.
        loadNavigationMenuItems.execute { reply ->
            reply.fold(
                ifLeft = {

                },
                ifRight = { items ->
                    navigationMenuItems = items.toUiItems()
                        .filter { it.isEnabled && it.isLocked }
                    itemsLoaded = true

                    val visibleItems = items.toUiItems()
                        .filter { it.isEnabled && !it.isLocked }

                    mutableUiState.value = mutableUiState.value.copy(
                        navigationMenuItems = mutableListOf<MenuItemUi>().apply {
                            // The order is visible items, then the separator, then hidden items.
                            // Positions are then set to list indices. For example, 3 visible and 2
                            // hidden items give positions 0-2, separator 3 and hidden 4-5.
                            addAll(visibleItems.filter { it.isVisible })
                            // separator between shown and hidden items
                            add(MenuItemUi(-1))
                            addAll(visibleItems.filter { !it.isVisible })
                        }.apply {
                            forEachIndexed { index, item -> item.position = index }
                        }
                    )
                }
            )
        }
    }

    private fun reorderItems(fromIndex: Int, toIndex: Int) {
        val list = mutableUiState.value.navigationMenuItems.toMutableList()

        val fromItem = list[fromIndex] // this item is moving
        val toItem = list[toIndex] // the item that fromItem will take the place of

        // Check if the item we are moving is allowed to be moved.
        // It is not allowed if the item we are moving is the always hidden item or
        // if the item we have somehow moved to is the always hidden item and the moving item can't be hidden.
        if (list[fromIndex].id == -1 || (!fromItem.isHideable && toItem.id == -1)) {
            // don't do anything
        } else {
            // When fromItem and toItem swap place, we also swap position indicators
            fromItem.position = toIndex
            toItem.position = fromIndex

            // When the item moves past the always hidden item,
            // the item is has to be marked or unmarked as hidden.
            if (fromIndex < toIndex && toItem.id == -1) {
                // Moving down onto the separator hides the item, and moving up onto it shows the
                // item again.
                fromItem.isVisible = false
            } else if (fromIndex > toIndex && toItem.id == -1) {
                fromItem.isVisible = true
            }

            list.moveItem(fromIndex, toIndex)

            // A new list is assigned so the StateFlow emits, while the item objects themselves are
            // mutated in place.
            mutableUiState.value = mutableUiState.value.copy(navigationMenuItems = list)
        }
    }

    private fun saveItems() {
        // Nothing is saved until a load has succeeded.
        if (!itemsLoaded) return
        // Drops the separator, appends the locked items and renumbers from 0. For example, 3
        // visible, 1 hidden and 2 locked items save as 6 items at positions 0-5.
        val tabbarItems = mutableUiState.value
            .navigationMenuItems
            .filter { it.id != -1 }
            .toMutableList()
            .apply {
                addAll(navigationMenuItems)
                forEachIndexed { index, item -> item.position = index }
            }

        // The save result is ignored.
        saveNavigationMenuItems.withItems(tabbarItems.toDomainItems()).execute { }
    }

    fun onUiEvent(uiEvent: NavigationBarSettingsUiEvent) {
        if (uiEvent == NavigationBarSettingsUiEvent.LoadItemsEvent) {
            loadItems()
        } else if (uiEvent is NavigationBarSettingsUiEvent.ReorderNavigationMenuItem) {
            reorderItems(uiEvent.fromIndex, uiEvent.toIndex)
        } else if (uiEvent is NavigationBarSettingsUiEvent.SaveItemsEvent) {
            saveItems()
        }
    }
}
