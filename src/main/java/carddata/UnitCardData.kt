package carddata

import app.unitcard.model.DisplayValueType
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import unitcard.types.IndicatorType

/**
 * What the unit card shows: the title, subtitle and bottom row ([displayValueType]), the chosen
 * indicators and sensors.
 */
data class UnitCardData(
    val titleValue: DisplayValueType = DisplayValueType.UNIT_NAME,
    val subtitleValue: DisplayValueType = DisplayValueType.NONE,
    val displayValueType: DisplayValueType = DisplayValueType.ADDRESS,
    val indicators: List<IndicatorType> = emptyList(),
    val sensors: List<UnitCardConfigurationDomain.Sensor> = emptyList()
) {
    fun titleType() = titleValue

    fun cardType() = subtitleValue

    companion object {
        fun initial() = UnitCardData()
    }
}
