/*
 * Serves the track player's loads from the track, unit and report repositories. Each call passes a
 * block to load, which runs it on a new daemon thread. The listener then gets a right result, or
 * left ApiError.Generic for any exception, on that same thread. getSettings reads the unit id that
 * the point and event calls record.
 */
package app.trackplayer

import app.data.ReportRepository
import app.data.TrackRepository
import app.data.UnitRepository
import app.error.ApiError
import app.result.Either
import app.result.left
import app.result.right
import app.tracks.usecase.TrackPoint
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import kotlin.concurrent.thread

/**
 * The track player's loads in callback form over the built track (times in seconds). Each load
 * runs on its own thread and answers once; a failure answers with an error. The settings are
 * those of the unit last asked for.
 */
class TrackPlayerEventsLoader(
    private val trackRepository: TrackRepository,
    private val unitRepository: UnitRepository,
    private val reportRepository: ReportRepository,
) : TrackPlayerEventsProvider {

    /**
     * Zero until a point or event call sets it.
     */
    private var unitId = 0L

    private fun <T> load(resultListener: (Either<ApiError, T>) -> Unit, block: () -> T) {
        thread(isDaemon = true) {
            // Every exception, including a failed !! check, becomes ApiError.Generic. The listener
            // is never called on the main thread.
            resultListener(runCatching(block).fold({ right(it) }, { left(ApiError.Generic) }))
        }
    }

    override fun getSettings(resultListener: (Either<ApiError, ReportsSettings>) -> Unit) =
        load(resultListener) { reportRepository.getReportsSettings(unitId)!! }

    override fun getTrackPointIndex(unitId: Long, timeFrom: Long, resultListener: (Either<ApiError, Long>) -> Unit) {
        this.unitId = unitId
        load(resultListener) { trackRepository.getTrackStart(timeFrom) }
    }

    override fun getTrackPointPortion(
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadFromEnd: Boolean,
        resultListener: (Either<ApiError, List<TrackPoint>>) -> Unit,
    ) {
        this.unitId = unitId
        load(resultListener) {
            val unit = unitRepository.getUnit(unitId)!!
            // Points load from the start found for timeFrom. Only those with a time inside
            // timeFrom..timeTo, inclusive, are kept.
            trackRepository.getTrackPoints(unit, trackRepository.getTrackStart(timeFrom), "", loadFromEnd)
                .filter { it.time in timeFrom..timeTo }
        }
    }

    override fun getEvents(
        unitId: Long,
        eventIdFrom: Long,
        eventIdTo: Long,
        timeFrom: Long,
        timeTo: Long,
        resultListener: (Either<ApiError, List<UnitEvent>>) -> Unit,
    ) {
        this.unitId = unitId
        load(resultListener) {
            // Keeps events whose index in recentEvents lies in eventIdFrom..eventIdTo and whose
            // start second lies in range. An event without a start counts as at timeFrom, so it
            // passes.
            trackRepository.recentEvents.filterIndexed { index, event ->
                index in eventIdFrom..eventIdTo && (event.from?.timeSec ?: timeFrom) in timeFrom..timeTo
            }
        }
    }
}
