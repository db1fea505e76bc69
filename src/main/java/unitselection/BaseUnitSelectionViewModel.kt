/*
 * Holds the state shared by every unit selection screen and turns UI events into new BaseState
 * values. Subclasses fill allItems in loadItems, and filter, Clear and the select operations
 * derive items, selected and allSelected from it. Preselected ids must be set before loadItems
 * runs, because they are read there only while the selection is empty.
 */
package unitselection

import androidx.lifecycle.ViewModel
import app.model.UnitItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class BaseUnitSelectionViewModel : ViewModel() {
    /**
     * Each change copies the current state, so fields not named in the copy keep their values.
     */
    protected val mutableState = MutableStateFlow(BaseState())
    /**
     * This is only read by the subclasses' loadItems and is cleared by reset.
     */
    protected val preselectedIds = mutableListOf<Long>()
    val state = mutableState.asStateFlow()
    /**
     * This holds the full loaded list, while state.items may be a filtered subset of it.
     */
    protected val allItems = MutableStateFlow<List<UnitItem>>(listOf())

    fun handleUiEvent(uiEvent: ActionType) {
        when (uiEvent) {
            is ActionType.LoadItems -> {
                loadItems(uiEvent.id)
            }

            is ActionType.Filter -> {
                filter(uiEvent.text)
            }

            // The filter text is cleared and the full list comes back, but the selection is not
            // changed.
            ActionType.Clear -> {
                mutableState.value = mutableState.value.copy(
                    filter = "",
                    items = allItems.value
                )
            }

            is ActionType.Select -> {
                selectItem(uiEvent.item, uiEvent.multiple)
            }

            is ActionType.Deselect -> {
                deselectItem(uiEvent.item)
            }

            ActionType.SelectAll -> {
                selectAll()
            }

            ActionType.DeselectAll -> {
                deselectAll()
            }

            ActionType.Reset -> {
                reset()
            }

            is ActionType.SetPreselected -> {
                setPreselectedIds(uiEvent.ids)
            }
        }
    }

    private fun reset() {
        mutableState.value = BaseState()
        preselectedIds.clear()
        allItems.value = listOf()
    }

    /**
     * The match is a case-insensitive substring test on the name, always run against allItems. For
     * example, "tr" matches "Truck 2", and an empty string shows everything.
     */
    private fun filter(s: String) {
        mutableState.value = mutableState.value.copy(filter = s)
        val newList = when {
            s.isNotEmpty() -> {
                allItems.value.filter { it.name.lowercase().contains(s.lowercase()) }
            }

            else -> allItems.value
        }

        mutableState.value = mutableState.value.copy(
            items = newList
        )
    }

    abstract fun loadItems(id: Long?)

    /**
     * This is a stable split, so each half keeps its natural name order. For example, [A, B, C]
     * with {C} selected gives [C, A, B].
     */
    protected fun sortSelectedFirst(items: List<UnitItem>): List<UnitItem> {
        val selected = mutableState.value.selected
        return items.filter { selected.contains(it) } + items.filter { !selected.contains(it) }
    }

    /**
     * Only the currently shown items are added, so while a filter is active the hidden items keep
     * their previous selection state.
     */
    private fun selectAll() {
        val ids = mutableState.value.items
        val newList = mutableState.value.selected
            .toMutableSet()
        newList.addAll(ids)
        mutableState.value = mutableState.value.copy(
            allSelected = true,
            selected = newList
        )
    }

    // null means that only a part of the items is selected
    protected fun resolveSelectAllState(allItems: List<UnitItem>, selectedItems: Set<UnitItem>): Boolean? {
        // Only the sizes are compared. For example, 3 selected of 5 gives null, and 5 of 5 gives
        // true.
        return when {
            selectedItems.isEmpty() -> false
            else -> when (selectedItems.size) {
                allItems.size -> true
                else -> null
            }
        }
    }

    private fun selectItem(item: UnitItem, multiple: Boolean) {
        // When multiple is false, the new item replaces the whole selection.
        val newList = if (multiple) mutableState.value.selected.toMutableList() else mutableListOf()
        newList.add(item)
        val newSelected = newList.toSet()
        mutableState.value = mutableState.value.copy(
            allSelected = resolveSelectAllState(allItems.value, newSelected),
            selected = newSelected
        )
    }

    private fun setPreselectedIds(ids: List<Long>) {
        preselectedIds.clear()
        preselectedIds.addAll(ids)
    }

    /**
     * Only the shown items are removed, so selected items hidden by a filter stay selected.
     */
    private fun deselectAll() {
        val ids = mutableState.value.items
        val newList = mutableState.value.selected
            .toMutableSet()
            .apply { removeAll(ids.toSet()) }
        mutableState.value = mutableState.value.copy(
            allSelected = false,
            selected = newList
        )
    }

    private fun deselectItem(item: UnitItem) {
        val newList = mutableState.value.selected
            .toMutableSet()
            .apply { remove(item) }
        mutableState.value = mutableState.value.copy(
            allSelected = resolveSelectAllState(allItems.value, newList),
            selected = newList
        )
    }
}
