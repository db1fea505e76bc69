/*
 * Backs a searchable parameter picker for a notification template. A load request gathers unit ids
 * from the stored template, asks the use case for parameters, and publishes their names with the
 * template's current parameter preselected. Search events then filter that loaded list.
 * setNotificationTemplate must run before LoadRequest, because both the ids and the current key
 * are read from the stored template.
 */
package app.notification.filter

import androidx.lifecycle.ViewModel
import app.usecase.LastParametersUseCase
import geofence.NotificationFlowModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import paramselection.ParamSelectionFactory

class ParametersViewModel(
    private val loadParametersMessages: LastParametersUseCase,
) : ViewModel() {

    private val uiState = MutableStateFlow(ParamInMessageSelectionUiState())
    /**
     * Holds the full, unfiltered list from the last successful load. Search always filters from
     * this list, so both narrowing and widening a query work.
     */
    private val parameterNames = MutableStateFlow(listOf<String>())
    val uiStateFlow: StateFlow<ParamInMessageSelectionUiState> = uiState.asStateFlow()

    private var template: NotificationFlowModel? = null

    fun reset() {
        uiState.value = ParamInMessageSelectionUiState()
        template = null
    }

    fun onUiEvent(uiEvent: ParametersUiEvent) {
        when (uiEvent) {
            is ParametersUiEvent.SearchQuery -> filterParameters(uiEvent.text)
            ParametersUiEvent.LoadRequest -> loadParameters()
        }
    }

    fun setNotificationTemplate(notificationTemplate: NotificationFlowModel) {
        template = notificationTemplate
    }

    private fun loadParameters() {
        uiState.value = uiState.value.copy(
            isLoading = true
        )
        val ids = mutableListOf<Long>()
        // Groups contribute their member ids and single units contribute their own id. For
        // example, a group with unitIds [3, 4] plus unit 7 gives [3, 4, 7]. With no template or no
        // units, an empty list is sent.
        template?.let {
            it.units?.forEach { unit ->
                if (unit.isGroup) {
                    ids.addAll(unit.unitIds)
                } else {
                    ids.add(unit.id)
                }
            }
        }
        loadParametersMessages.setUnitIds(ids).execute {
            // On failure only the loading flag is cleared, so any earlier list stays shown. On
            // success the result's keys become the parameter names.
            it.fold({
                uiState.value = uiState.value.copy(
                    isLoading = false
                )
            }, { parameters ->
                val parametersList = parameters.keys.toMutableList()
                selectParameter(parametersList)
            })
        }
    }

    private fun filterParameters(text: String) {
        uiState.value = uiState.value.copy(searchText = text)

        val filtered = if (text.isEmpty()) {
            parameterNames.value
        } else {
            // Both sides are lowercased, so the query "SPE" keeps "speed". An empty query restores
            // the full list.
            parameterNames.value.filter {
                it.lowercase().contains(text.lowercase())
            }
        }

        uiState.value = uiState.value.copy(
            shownParameters = filtered
        )
    }

    private fun selectParameter(parametersList: List<String>) {
        template ?: return

        val param = ParamSelectionFactory.create(template!!.controlParameters)
        // Preselects the list entry that equals the template's current parameter key, if the
        // loaded list contains it.
        val currentParameter = parametersList.find { s -> s == param.key } ?: ""

        parameterNames.value = parametersList
        uiState.value = uiState.value.copy(
            searchText = "",
            isLoading = false,
            shownParameters = parametersList,
            selectedParameter = currentParameter
        )
    }
}
