package carddata

import app.unitcard.model.DisplayValueType

/**
 * What the unit card shows: the title, subtitle and bottom row ([displayValueType]), the chosen
 * indicators and sensors.
 */
data class UnitCardData(
    val titleValue: DisplayValueType = DisplayValueType.UNIT_NAME,
    val subtitleValue: DisplayValueType = DisplayValueType.NONE,
    val displayValueType: DisplayValueType = DisplayValueType.ADDRESS,
    val indicators: List<Int> = emptyList(),
    val sensors: List<String> = emptyList()
) {
    companion object {
        fun initial() = UnitCardData()
    }
}
