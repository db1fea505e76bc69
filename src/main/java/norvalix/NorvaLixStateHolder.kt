/*
 * Holds the geofence picker's state for one notification. load fetches groups and geofences off
 * the main thread, keeps them in allItems and preselects the rows whose ids appear in the
 * template's geozone_ids and geozone_group_ids parameters. Every UI event ends in show, which
 * refilters allItems by the query and recomputes the three-way allSelected from how many shown
 * rows are picked. Picks live only in NorvaLixState and persist across query changes; reset clears
 * everything so the next notification loads afresh.
 */
package norvalix

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.GeoFenceRepository
import geofence.NotificationFlowModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A row of the geofence picker: a geofence group or a single geofence. */
sealed interface NorvaLixItem {
    val id: Long
    val name: String
}

data class Group(override val id: Long, override val name: String, val geoFenceIds: List<Long>) : NorvaLixItem

data class Leaf(override val id: Long, override val name: String) : NorvaLixItem

/** A picked geofence (isLeaf) or geofence group, as the picker hands it back. */
data class SelectedPoint(val id: Long, val name: String, val isLeaf: Boolean)

sealed class NorvaLixUiEvent {
    object Init : NorvaLixUiEvent()
    data class QueryChanged(val query: String) : NorvaLixUiEvent()
    object SelectAll : NorvaLixUiEvent()
    object DeselectAll : NorvaLixUiEvent()
    data class Toggle(val item: NorvaLixItem) : NorvaLixUiEvent()
}

/**
 * The picker's state: the search text, the rows it matches, the picked rows, whether all
 * (true), none (false) or some (null) of the shown rows are picked, and whether a load runs.
 */
data class NorvaLixState(
    val query: String = "",
    val allSelected: Boolean? = false,
    val selected: List<NorvaLixItem> = emptyList(),
    val items: List<NorvaLixItem> = emptyList(),
    val isLoading: Boolean = false,
    val loadFailed: Boolean = false
)

/**
 * The geofence picker of a geofence notification: groups first, then geofences, filtered by
 * name; the notification's own geofences start picked.
 */
class NorvaLixStateHolder(
    private val geoFenceRepository: GeoFenceRepository
) : ViewModel() {

    private val mutableState = MutableStateFlow(NorvaLixState())
    val state: StateFlow<NorvaLixState> = mutableState.asStateFlow()

    /**
     * The unfiltered rows, groups before geofences; show always filters from here, never from
     * state.items.
     */
    private var allItems: List<NorvaLixItem> = emptyList()
    /**
     * Compared by identity in loadUnitGeoFences, so an equal but distinct template object still
     * triggers a reload.
     */
    private var template: NotificationFlowModel? = null

    /** Takes the notification whose geofences start picked; loads once per notification. */
    fun loadUnitGeoFences(notificationTemplate: NotificationFlowModel) {
        if (template === notificationTemplate) return
        template = notificationTemplate
        load()
    }

    fun reset() {
        template = null
        allItems = emptyList()
        mutableState.value = NorvaLixState()
    }

    /**
     * SelectAll and DeselectAll act only on the rows the query shows, leaving picks hidden by the
     * filter untouched; Init loads only when nothing is loaded and no load is running.
     */
    fun handleUiEvent(event: NorvaLixUiEvent) {
        when (event) {
            is NorvaLixUiEvent.Init -> if (allItems.isEmpty() && !mutableState.value.isLoading) load()
            is NorvaLixUiEvent.QueryChanged -> show(event.query, mutableState.value.selected)
            is NorvaLixUiEvent.SelectAll -> show(mutableState.value.query, (mutableState.value.selected + mutableState.value.items).distinct())
            is NorvaLixUiEvent.DeselectAll -> show(mutableState.value.query, mutableState.value.selected - mutableState.value.items.toSet())
            is NorvaLixUiEvent.Toggle -> {
                val selected = mutableState.value.selected
                show(mutableState.value.query, if (event.item in selected) selected - event.item else selected + event.item)
            }
        }
    }

    private fun load() {
        mutableState.update { it.copy(isLoading = true, loadFailed = false) }
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                // An exception from either repository call yields null, so the load fails as a
                // whole instead of giving a partial list.
                runCatching {
                    geoFenceRepository.getGeoFencesGroups().map { Group(it.geoFencesGroupId, it.name, it.geoFencesIds.orEmpty()) } +
                        geoFenceRepository.getGeoFences().map { Leaf(it.geoFenceId, it.name) }
                }.getOrNull()
            }
            // On failure allItems keeps its previous value, and Init retries only while it is
            // empty.
            if (items == null) {
                mutableState.update { it.copy(isLoading = false, loadFailed = true) }
                return@launch
            }
            allItems = items
            // With no template both id sets are empty and nothing is preselected.
            val parameters = template?.controlParameters.orEmpty()
            val fenceIds = idsOf(parameters["geozone_ids"])
            val groupIds = idsOf(parameters["geozone_group_ids"])
            val preselected = items.filter { (it is Leaf && it.id in fenceIds) || (it is Group && it.id in groupIds) }
            mutableState.update { it.copy(isLoading = false) }
            // The preselection replaces any picks made while loading, and the current query is
            // applied again.
            show(mutableState.value.query, preselected)
        }
    }

    /**
     * Parses a comma list such as "12, x,34" into {12, 34}: blanks and non-numbers are dropped,
     * and null gives an empty set.
     */
    private fun idsOf(value: String?): Set<Long> =
        value.orEmpty().split(",").mapNotNull { it.trim().toLongOrNull() }.toSet()

    private fun show(query: String, selected: List<NorvaLixItem>) {
        // A blank query shows every row; otherwise the trimmed query is matched, while the state
        // keeps the untrimmed text.
        val items = allItems.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
        // Only picked rows that are shown count, so picks hidden by the filter do not affect
        // allSelected.
        val pickedShown = items.count { it in selected }
        mutableState.update {
            it.copy(
                query = query,
                items = items,
                selected = selected,
                allSelected = when {
                    // With 3 shown rows, 3 picked gives true, 0 gives false and 1 gives null; an
                    // empty list gives false because pickedShown is 0.
                    items.isNotEmpty() && pickedShown == items.size -> true
                    pickedShown == 0 -> false
                    else -> null
                }
            )
        }
    }
}
