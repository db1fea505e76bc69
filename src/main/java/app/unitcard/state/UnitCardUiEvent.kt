/*
 * Lists the unit card configuration screens' events: opening, going back, choosing a card field,
 * setting what the title, subtitle or bottom row shows, changing the search text, and checking or
 * unchecking indicators by id and sensors by value.
 */
package app.unitcard.state

import app.unitcard.model.DisplayValueType
import app.unitcard.model.UnitCardField
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain

/** What the unit card configuration screens report to their view model. */
sealed class UnitCardUiEvent {
    object Opened : UnitCardUiEvent()
    object BackClicked : UnitCardUiEvent()
    /**
     * Names the field whose display value is being chosen.
     */
    data class SelectField(val field: UnitCardField) : UnitCardUiEvent()
    data class TitleSelected(val type: DisplayValueType) : UnitCardUiEvent()
    data class SubtitleSelected(val type: DisplayValueType) : UnitCardUiEvent()
    data class BottomRowSelected(val type: DisplayValueType) : UnitCardUiEvent()
    data class SearchTextChanged(val text: String) : UnitCardUiEvent()
    data class IndicatorChecked(val id: Int) : UnitCardUiEvent()
    data class IndicatorUnchecked(val id: Int) : UnitCardUiEvent()
    data class SensorChecked(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardUiEvent()
    data class SensorUnchecked(val sensor: UnitCardConfigurationDomain.Sensor) : UnitCardUiEvent()
}
