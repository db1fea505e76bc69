/*
 * Loads units through LoadSimpleUnitsUseCase and feeds them into BaseUnitSelectionViewModel. It
 * follows the same flow as the other loaders: set isLoading, map each emitted list to UnitItem
 * without a userMeasureSystem, sort by name in natural order, apply preselection once, and publish
 * the list with selected items first.
 */
package unitselection

import app.model.UnitItem
import app.result.NaturalOrderComparator
import app.usecase.LoadSimpleUnitsUseCase

class SimpleUnitSelectionViewModel(
    private val loadUnits: LoadSimpleUnitsUseCase
) : BaseUnitSelectionViewModel() {
    override fun loadItems(id: Long?) {
        mutableState.value = mutableState.value.copy(isLoading = true)
        // The given id is passed to the use case, and every emitted result rebuilds the list.
        loadUnits.execute(id).observe { appResult ->
            appResult.fold({
                mutableState.value = mutableState.value.copy(
                    isLoading = false
                )
                it
            }, { units ->
                val newItems = units.map { unit ->
                    UnitItem(
                        id = unit.id,
                        name = unit.name,
                        iconUrl = unit.iconUrl,
                        false,
                        emptyList(),
                        trackSpeed = unit.trackSpeed
                    )
                }.sortedWith { u1, u2 ->
                    NaturalOrderComparator().compare(
                        u1.name,
                        u2.name
                    )
                }
                // Ids that are missing from the loaded list are ignored. If no loaded id matches,
                // the selection stays empty and resolveSelectAllState gives false.
                if (mutableState.value.selected.isEmpty() && preselectedIds.isNotEmpty()) {
                    val selected = newItems.filter {
                        preselectedIds.contains(it.id)
                    }.toSet()
                    mutableState.value = mutableState.value.copy(
                        allSelected = this.resolveSelectAllState(newItems, selected),
                        selected = selected.toSet()
                    )
                }
                // Selection is resolved above first, so the preselected items already come first
                // in both allItems and items.
                this.allItems.value = this.sortSelectedFirst(newItems)
                mutableState.value = mutableState.value.copy(
                    isLoading = false,
                    items = this.allItems.value
                )
                this.allItems
            })
        }
    }
}
