package app.visibility

import app.model.UnitModel
import com.jalberix.bravaro.data.model.MonitoringMode

/**
 * The work list screens' state: every unit ([allUnits]) with those in the work list ([selectedIds];
 * [initialIds] as loaded), the search, the work list generation mode, and [visibilityChanged] once
 * the screens are to close.
 */
data class VisibilityUiState(
    val monitoringMode: MonitoringMode = MonitoringMode.NOT_SET,
    val allUnits: List<UnitModel> = emptyList(),
    val selectedIds: Set<Long> = emptySet(),
    val initialIds: Set<Long> = emptySet(),
    val query: String = "",
    val loading: Boolean = false,
    val visibilityChanged: Boolean? = null,
) {
    fun isVisibilityChanged(): Boolean? = visibilityChanged

    /** The work list holds units (not groups). */
    fun isTrackerMode(): Boolean? = true

    fun isGroupsMode(): Boolean = isTrackerMode() != true

    fun isSelectionChanged(): Boolean = selectedIds != initialIds

    fun getSearchText(): String = query

    fun getMode(): MonitoringMode = monitoringMode

    /** The units whose name holds the search text. */
    fun getUnits(): List<UnitModel> = allUnits.filter { it.name.contains(query, ignoreCase = true) }

    /** True when every shown unit is chosen, false when none is, null for some. */
    fun isAllSelected(): Boolean? {
        val shown = getUnits().map { it.id }
        return when {
            shown.isNotEmpty() && selectedIds.containsAll(shown) -> true
            shown.none { it in selectedIds } -> false
            else -> null
        }
    }

    fun isLoading(): Boolean = loading

    fun getSelectedIds(): Collection<Long> = selectedIds
}
