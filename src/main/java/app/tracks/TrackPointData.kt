package app.tracks

import com.jalberix.bravaro.data.model.PositionData

/**
 * Информация о точке трека.
 *
 * @property indexId Идентификатор индексного файла
 * @property unitId Идентификатор объекта
 * @property time Время точки
 * @property position Позиция
 * @property address Адрес
 * @property parameters Параметры
 * @property sensors Датчики
 */
data class TrackPointData(
        val indexId: Long,
        val unitId: Long,
        val time: Long,
        val position: PositionData?,
        var address: String?,
        val parameters: Map<String, String>?,
        val sensors: Map<Long, Pair<String, String>>? = emptyMap()
)
