/*
 * State lives in one MutableStateFlow exposed read-only, and handleUiEvent derives each new state
 * from a snapshot of the current one. load, save and the mode change run their remote work on
 * Dispatchers.IO inside viewModelScope and write results back on the launching context. Init must
 * come first: load fills allUnits and sets both selectedIds and initialIds to the ids the unit
 * repository holds. save compares those two sets.
 */
package app.visibility

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.UnitRepository
import app.model.UnitModel
import app.session.SessionLocal
import app.units2.RemoteApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The work list screens: which of the units the user can access (asked of the server) are in the
 * work list, and how the list is made (the monitoring mode); both are kept as the user's properties
 * on the server.
 */
class VisibilityViewModel(
    private val unitRepository: UnitRepository,
    private val sessionLocal: SessionLocal,
    private val remoteApi: RemoteApi,
) : ViewModel() {

    private val state = MutableStateFlow(VisibilityUiState())
    val uiState = state.asStateFlow()

    fun handleUiEvent(event: VisibilityEvent) {
        val current = state.value
        when (event) {
            VisibilityEvent.Init -> load()
            // SelectGroups drops unsaved choices by restoring initialIds and sets
            // visibilityChanged to true.
            VisibilityEvent.SelectGroups -> state.value = current.copy(selectedIds = current.initialIds, visibilityChanged = true)
            is VisibilityEvent.TextChanged -> state.value = current.copy(query = event.text)
            // Select-all and deselect-all act only on units matching the search. For example, with
            // ids 1 and 2 shown and selection {3}, SelectAll gives {1,2,3}, and DeselectAll then
            // gives {3}.
            VisibilityEvent.SelectAll -> state.value = current.copy(selectedIds = current.selectedIds + current.getUnits().map { it.id })
            VisibilityEvent.DeselectAll -> state.value = current.copy(selectedIds = current.selectedIds - current.getUnits().map { it.id }.toSet())
            is VisibilityEvent.UnitSelected -> state.value = current.copy(selectedIds = current.selectedIds + event.unit.id)
            is VisibilityEvent.UnitDeselected -> state.value = current.copy(selectedIds = current.selectedIds - event.unit.id)
            is VisibilityEvent.MonitoringModeChanged -> {
                // The mode changes in the state at once. If the server call or the local write
                // throws, the callback restores the mode from the snapshot taken before the event.
                state.value = current.copy(monitoringMode = event.mode)
                remote("Could not set the monitoring mode", {
                    remoteApi.setMonitoringMode(event.mode, sessionLocal.userId(), sessionLocal.sid())
                    // The local copy is written only after the server call returns without
                    // throwing, since both run in one runCatching.
                    sessionLocal.setMonitoringMode(event.mode)
                }) { stored -> if (!stored) state.value = state.value.copy(monitoringMode = current.monitoringMode) }
            }
            VisibilityEvent.Hidden -> Unit
        }
    }

    /**
     * Stores the chosen units as the work list, when they changed: on the server and as the list's
     * units here. onSaved runs once they are stored (at once when nothing changed), not on a failure.
     */
    fun save(onSaved: () -> Unit) {
        val current = state.value
        // When nothing changed, the callback runs synchronously and no request is sent.
        if (!current.isSelectionChanged()) return onSaved()
        remote("Could not store the work list", {
            remoteApi.assignUnits(sessionLocal.userId(), current.selectedIds.toList(), sessionLocal.sid())
            sessionLocal.saveMonitoringUnits(current.selectedIds.toList(), true)
            // Moving initialIds to the stored snapshot makes isSelectionChanged false, so an
            // immediate second save sends nothing. Choices made while the request runs stay
            // unsaved.
            state.value = state.value.copy(initialIds = current.selectedIds)
        }) { stored -> if (stored) onSaved() }
    }

    private fun load() {
        state.value = state.value.copy(loading = true)
        viewModelScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // If any of the three reads throws, the fallback below applies. A unit without a
                // name gets an empty name.
                runCatching {
                    Triple(
                        remoteApi.getUnits(sessionLocal.sid()).map { UnitModel(it.id, it.name ?: "", it.iconUrl) },
                        unitRepository.getUnits(false).map { it.id }.toSet(),
                        sessionLocal.monitoringMode
                    )
                }
            }
            loaded.onFailure { Log.e("VisibilityViewModel", "Could not load the units", it) }
            // On failure the screen gets no units and no selection, keeps its current mode, and
            // still leaves the loading state.
            val (units, ids, mode) = loaded.getOrNull() ?: Triple(emptyList(), emptySet(), state.value.monitoringMode)
            state.value = state.value.copy(allUnits = units, selectedIds = ids, initialIds = ids, monitoringMode = mode, loading = false)
        }
    }

    private fun remote(failure: String, call: () -> Unit, done: (stored: Boolean) -> Unit) {
        viewModelScope.launch {
            // Exceptions from call are caught and logged under the given message. done receives
            // only success or failure and runs back on viewModelScope's main dispatcher.
            val result = withContext(Dispatchers.IO) { runCatching(call) }.onFailure { Log.e("VisibilityViewModel", failure, it) }
            done(result.isSuccess)
        }
    }
}
