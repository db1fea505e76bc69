package app.tracks

/**
 * Хранилище для точек трека
 */
interface TrackPointStorage {

    /**
     * Сохраняет список точек трека [trackPoints] в хранилище.
     *
     * @param trackPoints Список точек трека
     */
    fun saveTrackPoints(trackPoints: List<TrackPointData>)

    /**
     * Загружает список точек трека в интервале от [fromTimestamp] до [toTimestamp].
     *
     * @param fromTimestamp Дата и время точки от которой загружать
     * @param toTimestamp Дата и время точки до которой загружать
     */
    fun loadTrackPoints(fromTimestamp: Long, toTimestamp: Long): List<TrackPointData>

    /**
     * Очищает хранилище.
     */
    fun clearTrackPoints()
}
