/*
 * Loads unit groups and shows them with the shared selection logic. The groups are turned into
 * items by the imported map function, sorted by name in natural order, matched against the
 * preselected ids once while nothing is selected, and published with selected items first.
 */
package unitselection

import app.mapper.map
import app.model.UnitItem
import app.result.NaturalOrderComparator
import app.usecase.LoadUnitGroupsUseCase

class UnitGroupSelectionViewModel(
    private val loadUnitGroups: LoadUnitGroupsUseCase
) : BaseUnitSelectionViewModel() {
    override fun loadItems(id: Long?) {
        mutableState.value = mutableState.value.copy(isLoading = true)
        // The id argument is not used. The use case is observed directly, and each emission
        // rebuilds the list.
        loadUnitGroups.observe { appResult ->
            appResult.fold({
                mutableState.value = mutableState.value.copy(
                    isLoading = false
                )
                it
            }, {
                val all = it.map { group ->
                    group.map()
                }.sortedWith { r1, r2 ->
                    NaturalOrderComparator().compare(
                        r1.name,
                        r2.name
                    )
                }
                // As in the unit loaders, preselection applies only to an empty selection, so
                // later emissions keep the user's changes.
                if (mutableState.value.selected.isEmpty() && preselectedIds.isNotEmpty()) {
                    val selected = all.filter {
                        preselectedIds.contains(it.id)
                    }.toSet()
                    mutableState.value = mutableState.value.copy(
                        allSelected = this.resolveSelectAllState(all, selected),
                        selected = selected.toSet()
                    )
                }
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
