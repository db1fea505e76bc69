package unitselection

import app.model.UnitItem

/**
 * A picker list: the filter text, the items it shows, the selected items, whether all, none or
 * (null) some are selected, and whether a load runs.
 */
data class BaseState(
    val filter: String = "",
    val items: List<UnitItem> = emptyList(),
    val selected: Set<UnitItem> = emptySet(),
    val allSelected: Boolean? = false,
    val isLoading: Boolean = false
)
