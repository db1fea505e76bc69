package app.tracks

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.TracksData

/**
 * Requests rely on the session id set through setSessionId. loadTracks and loadTrackMessages
 * accept null interval bounds, but loadUnitSensors needs both. loadTrackMessages returns at most
 * length messages per request, ordered by sortField.
 */
interface TrackApi {

    /**
     * Устанавливает идентификатор сессии [sessionId] для выполнения запросов.
     *
     * @param sessionId Идентификатор сессии
     */
    fun setSessionId(sessionId: String?)

    /**
     * Загружает треки объекта [unitId] в интервале от [fromTimestamp] до [toTimestamp].
     *
     * @param unitId Идентификатор объекта
     * @param fromTimestamp Дата и время точки от которой загружать
     * @param toTimestamp Дата и время точки до которой загружать
     * @return Треки
     */
    fun loadTracks(
            unitId: Long,
            fromTimestamp: Long?,
            toTimestamp: Long?,
            width: Int,
            color: String,
            pointSize: Int?,
            scale: Double?,
            pointColor: String,
            arrows: Boolean,
            points: Boolean,
            annotations: Boolean,
            markers: Boolean,
            tripDetector: Boolean
    ): TracksData

    /**
     * Загружает значения датчиков [sensorIds] объекта [unitId] в интервале от [fromTimestamp] до [toTimestamp]
     *
     * @param unitId Идентификатор объекта
     * @param fromTimestamp Дата и время точки от которой загружать
     * @param toTimestamp Дата и время точки до которой загружать
     * @param sensorIds Идентификаторы датчиков
     * @param dateTimeFormat Формат даты и времени
     *
     * @return Список значений датчиков
     */
    fun loadUnitSensors(
            unitId: Long,
            fromTimestamp: Long,
            toTimestamp: Long,
            sensorIds: List<Long>,
            dateTimeFormat: String
    ): List<Map<Long, String>>

    /**
     * Загружает адрес ([PositionData]) по указанным координатам ([latitude], [longitude])
     * на языке ([locale]).
     *
     * @param latitude Широта
     * @param longitude Долгота
     * @param distance Дистанция от точки
     * @param angle Угол
     * @param locale Код языка
     *
     * @return Позиция
     */
    fun loadPosition(latitude: Double, longitude: Double, distance: Int, angle: Int, locale: String?): PositionData

    /**
     * Загружает сообщения трека объекта [unitId] протяженностью [length] сообщений
     * в интервале от [fromTimestamp] до [toTimestamp] и отсортированных по полю [sortField].
     *
     * @param unitId Идентификатор объекта
     * @param length Количество сообщений, возвращаемых за единый запрос
     * @param fromTimestamp Дата и время точки от которой загружать
     * @param toTimestamp Дата и время точки до которой загружать
     * @param sortField Поле, по которому требуется сортировать список сообщений
     * @param ascending true - сообщения, отсортированные по значению sortField в
     * восходящем порядке, иначе в нисходящем.
     *
     * @return Список сообщений трека
     */
    fun loadTrackMessages(
            unitId: Long,
            length: Int,
            fromTimestamp: Long?,
            toTimestamp: Long?,
            sortField: String,
            ascending: Boolean
    ): List<TrackMessageData>

    /**
     * Создает индекс [indexFileName] для трека объекта [unitId].
     *
     * @param unitId Идентификатор объекта
     * @param indexFileName Название индексного файла
     *
     * @return Идентификатор созданного индекса
     */
    fun createTrackIndex(unitId: Long, indexFileName: String): Long
}
