package app.tracks

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.TracksData

/**
 * Each request takes the session id. loadTracks and loadTrackMessages accept null interval
 * bounds, but loadUnitSensors needs both. loadTrackMessages and loadUnitSensors take message
 * indexes of the built track as bounds.
 */
interface TrackApi {

    /**
     * Устанавливает идентификатор сессии [sessionId] для выполнения запросов.
     *
     * @param sessionId Идентификатор сессии
     */
    fun setSessionId(sessionId: String)

    /**
     * Загружает треки объекта [unitId] в интервале от [timeFrom] до [timeTo].
     *
     * @param unitId Идентификатор объекта
     * @param timeFrom Дата и время точки от которой загружать
     * @param timeTo Дата и время точки до которой загружать
     * @return Треки
     */
    fun loadTracks(
            unitId: Long,
            timeFrom: Long?,
            timeTo: Long?,
            measureSys: Int,
            sessionId: String,
            speedingMode: Int?,
            speedingValue: Double?,
            trackSpeed: String,
            includeData: Boolean,
            includeTrips: Boolean,
            includeLls: Boolean,
            includeSpeedingEvents: Boolean,
            speedingMinInterval: Int
    ): TracksData

    /**
     * Загружает значения датчиков [sensors] объекта [unitId] для сообщений от [timeFrom] до [timeTo]
     *
     * @return Список значений датчиков, по одному на сообщение
     */
    fun loadUnitSensors(
            unitId: Long,
            timeFrom: Long,
            timeTo: Long,
            sensors: List<Long>,
            sessionId: String
    ): List<Map<Long, String>>

    /**
     * Загружает позицию ([PositionData]) трека у точки ([latitude], [longitude]).
     *
     * @return Позиция
     */
    fun loadPosition(latitude: Double, longitude: Double, intervalLength: Int, measureSys: Int, loginId: String): PositionData

    /**
     * Загружает сообщения трека объекта [unitId] с [timeFrom] по [timeTo].
     *
     * @return Список сообщений трека
     */
    fun loadTrackMessages(
            unitId: Long,
            measureSys: Int,
            timeFrom: Long?,
            timeTo: Long?,
            sessionId: String,
            locations: Boolean
    ): List<TrackMessageData>

    /**
     * Находит индекс сообщения трека для [unitId].
     *
     * @return Индекс сообщения
     */
    fun createTrackIndex(unitId: Long, sessionId: String): Long
}
