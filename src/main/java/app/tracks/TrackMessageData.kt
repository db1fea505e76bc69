package app.tracks

import com.jalberix.bravaro.data.model.PositionData

/**
 * Информация о сообщении трека.
 *
 * @property time Время сообщения
 * @property type Тип сообщения
 * @property position Позиция
 * @property parameters Параметры
 * @property sensors Датчики
 */
data class TrackMessageData(
        val time: Long,
        val type: String,
        val position: PositionData?,
        val parameters: Map<String, String>?,
        val sensors: List<TrackSensorData>?
)
