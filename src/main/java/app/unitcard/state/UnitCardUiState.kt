package app.unitcard.state

import app.unitcard.model.DisplayValueType
import app.unitcard.model.UnitCardField
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import unitcard.types.IndicatorType

/**
 * The unit card configuration screens' state: what the title, subtitle and bottom row show, the
 * field being chosen, and the indicators and sensors offered ([indicators], [sensors]: those
 * matching [searchText]) with the chosen ones.
 */
data class UnitCardUiState(
    val isLoading: Boolean = false,
    val field: UnitCardField = UnitCardField.TITLE,
    val titleValue: DisplayValueType = DisplayValueType.UNIT_NAME,
    val subtitleValue: DisplayValueType = DisplayValueType.NONE,
    val bottomRowValue: DisplayValueType = DisplayValueType.ADDRESS,
    val searchText: String = "",
    val indicators: List<IndicatorType> = IndicatorType.values().toList(),
    val selectedIndicatorIds: List<Int> = emptyList(),
    val sensors: List<UnitCardConfigurationDomain.Sensor> = emptyList(),
    val selectedSensors: List<UnitCardConfigurationDomain.Sensor> = emptyList(),
) {
    /** The sensors header is set apart from the indicators only when both lists have rows. */
    val showSensorsHeader: Boolean
        get() = indicators.isNotEmpty() && sensors.isNotEmpty()
}
