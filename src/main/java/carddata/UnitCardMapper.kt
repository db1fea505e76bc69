package carddata

import app.unitcard.model.DisplayValueType
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import unitcard.types.IndicatorType

/**
 * Between the stored card configuration and the card's data; an unknown or missing value keeps the
 * default, and with no indicators stored the card shows all of them (as the configuration screens do).
 */
object UnitCardMapper {

    fun toDomain(data: UnitCardData) = UnitCardConfigurationDomain(
        sensors = data.sensors,
        title = data.titleValue.name,
        subtitle = data.subtitleValue.name,
        bottomRow = data.displayValueType.name,
        indicators = data.indicators.map { it.id }
    )

    fun fromDomain(domain: UnitCardConfigurationDomain): UnitCardData {
        val initial = UnitCardData.initial()
        return UnitCardData(
            titleValue = valueOf(domain.title) ?: initial.titleValue,
            subtitleValue = valueOf(domain.subtitle) ?: initial.subtitleValue,
            displayValueType = valueOf(domain.bottomRow) ?: initial.displayValueType,
            indicators = domain.indicators?.mapNotNull { IndicatorType.fromId(it) } ?: IndicatorType.values().toList(),
            sensors = domain.sensors
        )
    }

    private fun valueOf(name: String?) = DisplayValueType.values().firstOrNull { it.name == name }
}
