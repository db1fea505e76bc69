package app.tracks

/**
 * Информация о значении датчика.
 *
 * @property id Идентификатор датчика
 * @property value Значение
 * @property formattedValue Форматированное значение
 * @property formattedRawValue Форматированное сырое значение
 */
data class TrackSensorData(
        val id: Long,
        val value: String?,
        val formattedValue: String?,
        val formattedRawValue: String?
)
