package carddata

import app.unitcard.model.DisplayValueType
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain

/** Between the stored card configuration and the card's data; an unknown or missing value keeps the default. */
object UnitCardMapper {

    fun toDomain(data: UnitCardData) = UnitCardConfigurationDomain(
        sensors = data.sensors.map { UnitCardConfigurationDomain.Sensor(it) },
        title = data.titleValue.name,
        subtitle = data.subtitleValue.name,
        bottomRow = data.displayValueType.name,
        indicators = data.indicators
    )

    fun fromDomain(domain: UnitCardConfigurationDomain): UnitCardData {
        val initial = UnitCardData.initial()
        return UnitCardData(
            titleValue = valueOf(domain.title) ?: initial.titleValue,
            subtitleValue = valueOf(domain.subtitle) ?: initial.subtitleValue,
            displayValueType = valueOf(domain.bottomRow) ?: initial.displayValueType,
            indicators = domain.indicators ?: initial.indicators,
            sensors = domain.sensors.map { it.name }
        )
    }

    private fun valueOf(name: String?) = DisplayValueType.values().firstOrNull { it.name == name }
}
