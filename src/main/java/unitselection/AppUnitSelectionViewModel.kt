/*
 * Loads units through LoadUnitsUseCase and turns them into the selection list held by
 * BaseUnitSelectionViewModel. loadItems raises isLoading, then, for each result the use case
 * emits, either only clears the flag or maps the units to UnitItem and sorts them by name in
 * natural order. It applies the preselected ids and then publishes the list with selected items
 * first.
 */
package unitselection

import app.model.UnitItem
import app.result.NaturalOrderComparator
import app.usecase.LoadUnitsUseCase

class AppUnitSelectionViewModel(
    private val loadUnits: LoadUnitsUseCase
) : BaseUnitSelectionViewModel() {
    override fun loadItems(id: Long?) {
        mutableState.value = mutableState.value.copy(isLoading = true)
        loadUnits.execute(id = id).observe { appResult ->
            appResult.fold({
                mutableState.value = mutableState.value.copy(
                    isLoading = false
                )
                it
            }, {
                val all = it.map { unit ->
                    UnitItem(
                        id = unit.id,
                        name = unit.name,
                        iconUrl = unit.iconUrl,
                        false,
                        emptyList(),
                        trackSpeed = unit.trackSpeed,
                        userMeasureSystem = unit.userMeasureSystem
                    )
                }.sortedWith { i1, i2 ->
                    NaturalOrderComparator().compare(
                        i1.name,
                        i2.name
                    )
                }
                // Preselection is applied only while nothing is selected, so a reload keeps the
                // user's picks. For example, ids [3, 7] against loaded ids 1 to 5 select {3},
                // which resolves to null (partial).
                if (mutableState.value.selected.isEmpty() && preselectedIds.isNotEmpty()) {
                    val selected = all.filter {
                        preselectedIds.contains(it.id)
                    }.toSet()
                    mutableState.value = mutableState.value.copy(
                        allSelected = this.resolveSelectAllState(all, selected),
                        selected = selected.toSet()
                    )
                }

                // This must follow the preselection step, because sortSelectedFirst reads the
                // selected set from the current state.
                this.allItems.value = this.sortSelectedFirst(all)
                mutableState.value = mutableState.value.copy(
                    isLoading = false,
                    items = this.allItems.value
                )
                this.allItems
            })
        }
    }
}
