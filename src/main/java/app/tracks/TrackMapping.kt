package app.tracks

import app.tracks.usecase.TrackPoint
import app.units2.toPosition

/**
 * Преобразует точки трека в список
 * точек трека бизнес сущностей [TrackPoint].
 *
 * @receiver Коллекция точек трека
 * @return Список точек трека [TrackPoint]
 */
internal fun Collection<TrackPointData>.toTrackPointList(): List<TrackPoint> {
    // Sized to the input up front, so adding points never grows the list.
    val points = ArrayList<TrackPoint>(size)

    // The result keeps the collection's iteration order, and an empty input gives an empty list.
    for(point in this) {
        points.add(point.toTrackPoint())
    }

    return points
}

/**
 * Преобразует точку трека в бизнес сущность [TrackPoint].
 *
 * @receiver Точка трека
 * @return Точка трека в виде бизнес сущности [TrackPoint]
 */
internal fun TrackPointData.toTrackPoint(): TrackPoint =
        TrackPoint(
                indexId = indexId,
                unitId = unitId,
                time = time,
                position = position?.toPosition(),
                address = address,
                parameters = parameters,
                sensors = sensors
        )
