/*
 * Drives the unit card configuration screens from UnitCardUiEvents. The first Opened event loads
 * the stored configuration into uiState. It then loads the sensors and filters indicators and
 * sensors by the search text. Every choice that changes the configuration goes through save, which
 * updates uiState and stores the whole configuration. allSensors keeps the unfiltered sensors so
 * that each search can filter again.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.unitcard.GetUnitCardConfiguration
import app.unitcard.GetUnitCardSensors
import app.unitcard.SaveUnitCardConfiguration
import app.unitcard.model.DisplayValueType
import app.unitcard.state.UnitCardUiEvent
import app.unitcard.state.UnitCardUiState
import app.result.Either
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unitcard.types.IndicatorType

/**
 * The unit card configuration screens' view model: loads the stored configuration and the
 * sensors that can be shown, applies the user's choices and stores the configuration after each
 * change.
 */
class UnitCardConfigurationViewModel(
    private val context: Context,
    private val getUnitCardConfiguration: GetUnitCardConfiguration,
    private val saveUnitCardConfiguration: SaveUnitCardConfiguration,
    private val getUnitCardSensors: GetUnitCardSensors
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(UnitCardUiState())
    val uiState: StateFlow<UnitCardUiState> = mutableUiState.asStateFlow()

    /**
     * Empty until the sensors arrive, so a search made before then shows no sensors.
     */
    private var allSensors: List<UnitCardConfigurationDomain.Sensor> = emptyList()
    /**
     * Set before loading starts, so repeated Opened events load only once. It is never reset, so a
     * failed load is not retried.
     */
    private var loaded = false

    fun handleUiEvent(event: UnitCardUiEvent) {
        // A snapshot of the state. Each branch copies from it.
        val state = mutableUiState.value
        when (event) {
            UnitCardUiEvent.Opened -> if (!loaded) load()
            // Clearing the text shows all indicators and sensors again.
            UnitCardUiEvent.BackClicked -> search("")
            is UnitCardUiEvent.SelectField -> mutableUiState.value = state.copy(field = event.field)
            is UnitCardUiEvent.TitleSelected -> save(state.copy(titleValue = event.type))
            is UnitCardUiEvent.SubtitleSelected -> save(state.copy(subtitleValue = event.type))
            is UnitCardUiEvent.BottomRowSelected -> save(state.copy(bottomRowValue = event.type))
            is UnitCardUiEvent.SearchTextChanged -> search(event.text)
            is UnitCardUiEvent.IndicatorChecked -> save(
                state.copy(selectedIndicatorIds = (state.selectedIndicatorIds + event.id).distinct().sorted())
            )
            is UnitCardUiEvent.IndicatorUnchecked -> save(
                state.copy(selectedIndicatorIds = state.selectedIndicatorIds - event.id)
            )
            is UnitCardUiEvent.SensorChecked -> if (state.selectedSensors.size < MAX_SENSORS && event.sensor !in state.selectedSensors) {
                // Runs only while fewer than MAX_SENSORS are selected and the sensor is not
                // already chosen. With 10 selected, an 11th check is ignored and nothing is saved.
                save(state.copy(selectedSensors = state.selectedSensors + event.sensor))
            }
            is UnitCardUiEvent.SensorUnchecked -> save(state.copy(selectedSensors = state.selectedSensors - event.sensor))
        }
    }

    private fun load() {
        loaded = true
        // Stays true until the sensors callback clears it.
        mutableUiState.value = mutableUiState.value.copy(isLoading = true)
        viewModelScope.launch {
            // Only the first configuration emitted is used. A failure or a null keeps the current
            // state's values.
            getUnitCardConfiguration.observeUnitCardConfiguration().first().fold({ }, { configuration ->
                if (configuration != null) {
                    mutableUiState.value = fromDomain(mutableUiState.value, configuration)
                }
            })
            // The sensors are requested after the configuration is applied. A failure gives an
            // empty list.
            getUnitCardSensors.execute { result ->
                allSensors = if (result is Either.Right) result.r else emptyList()
                mutableUiState.value = mutableUiState.value.copy(isLoading = false)
                // Reapplies the current text, so a query typed during loading also filters the new
                // sensors.
                search(mutableUiState.value.searchText)
            }
        }
    }

    private fun search(text: String) {
        // The trimmed text is only used for matching, and searchText keeps what was typed. An
        // empty query matches everything.
        val query = text.trim()
        val state = mutableUiState.value
        mutableUiState.value = state.copy(
            searchText = text,
            indicators = IndicatorType.values().filter { context.getString(it.titleRes).contains(query, ignoreCase = true) },
            sensors = allSensors.filter { it.name.contains(query, ignoreCase = true) }
        )
    }

    private fun save(state: UnitCardUiState) {
        mutableUiState.value = state
        // The whole configuration is stored on every change, not only the field that changed.
        saveUnitCardConfiguration.save(toDomain(state))
    }

    companion object {
        /** The most sensors a card shows. */
        const val MAX_SENSORS = 10

        /**
         * Title, subtitle and bottom row are stored as enum names. fromDomain maps them back by
         * name and keeps the state's value for an unknown name. It treats null indicators as all
         * IndicatorType ids.
         */
        fun toDomain(state: UnitCardUiState) = UnitCardConfigurationDomain(
            sensors = state.selectedSensors,
            title = state.titleValue.name,
            subtitle = state.subtitleValue.name,
            bottomRow = state.bottomRowValue.name,
            indicators = state.selectedIndicatorIds
        )

        /** The stored choices over [state]; a value that is not set keeps the state's. */
        fun fromDomain(state: UnitCardUiState, domain: UnitCardConfigurationDomain) = state.copy(
            titleValue = domain.title?.let { name -> DisplayValueType.values().firstOrNull { it.name == name } } ?: state.titleValue,
            subtitleValue = domain.subtitle?.let { name -> DisplayValueType.values().firstOrNull { it.name == name } } ?: state.subtitleValue,
            bottomRowValue = domain.bottomRow?.let { name -> DisplayValueType.values().firstOrNull { it.name == name } } ?: state.bottomRowValue,
            selectedIndicatorIds = domain.indicators?.filter { IndicatorType.fromId(it) != null }
                ?: IndicatorType.values().map { it.id },
            selectedSensors = domain.sensors
        )
    }
}
