package app.trackplayer

import app.error.ApiError
import app.result.Either
import app.tracks.usecase.TrackPoint
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings

/** The track player's loads in callback form: reports settings, a point index by time, a portion of points and events. */
interface TrackPlayerEventsProvider {
    fun getSettings(resultListener: (Either<ApiError, ReportsSettings>) -> Unit)

    fun getTrackPointIndex(unitId: Long, timeFrom: Long, resultListener: (Either<ApiError, Long>) -> Unit)

    fun getTrackPointPortion(
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadFromEnd: Boolean,
        resultListener: (Either<ApiError, List<TrackPoint>>) -> Unit,
    )

    fun getEvents(
        unitId: Long,
        eventIdFrom: Long,
        eventIdTo: Long,
        timeFrom: Long,
        timeTo: Long,
        resultListener: (Either<ApiError, List<UnitEvent>>) -> Unit,
    )
}
