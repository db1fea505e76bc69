/*
 * Holds what track playback needs for one unit and gathers its points as they arrive in portions.
 * The constructor derives a window from the first and last track positions, rounded to whole
 * minutes in the server time zone. appendTrackPoints merges each portion into one sorted,
 * duplicate-free list.
 */
package track.ui

import app.tracks.usecase.TrackPoint
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.util.Calendar

data class TrackPlayerParametersUiModel(
    val unitId: Long,
    val unit: UnitModel,
    val trackInfo: TracksInfo,
    val trackSpeedColorMappings: List<TrackSpeedColorMapping>,
    val serverTime: ServerTime,
    val fromInMs: Long,
    val toInMs: Long,
    val trackEventMarkers: List<TrackEventType>,
) {

    /**
     * These body properties are not part of equals, hashCode, copy or toString, so copies reset
     * them to their defaults.
     */
    var gapThresholdSec: Int = 1800
    var unitEvents = listOf<UnitEvent>()
    var trackPoints = listOf<TrackPoint>()
        private set

    val adjustedFromMs: Long
    val adjustedToMs: Long

    init {
        // Start of the minute of the first track position
        adjustedFromMs = trackInfo.firstPosition?.timeMs?.let { timeStampInSec ->
            Calendar.getInstance(serverTime.timeZone).apply {
                // timeMs is multiplied by 1000 here, so it is read as seconds; a missing position
                // or time falls back to fromInMs.
                timeInMillis = timeStampInSec * 1000
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
                .timeInMillis
        } ?: fromInMs

        // Start of the minute after the last track position
        adjustedToMs = trackInfo.lastPosition?.timeMs?.let { timeStampInSec ->
            Calendar.getInstance(serverTime.timeZone).apply {
                timeInMillis = timeStampInSec * 1000
                // For example, a last position at 10:15:30 gives 10:16:00, and one at exactly
                // 10:15:00 also gives 10:16:00.
                add(Calendar.MINUTE, 1)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
                .timeInMillis
        } ?: toInMs
    }

    fun appendTrackPoints(trackPointPortion: List<TrackPoint>) {
        // distinct keeps the first equal point, and the stable sort by indexId then reorders the
        // whole list on every call.
        trackPoints = (trackPoints + trackPointPortion)
            .distinct()
            .sortedWith(TrackPointTimeComparator())
    }

    private class TrackPointTimeComparator : Comparator<TrackPoint> {
        override fun compare(trackPoint0: TrackPoint?, trackPoint1: TrackPoint?) = compareValues(
            trackPoint0!!.indexId,
            trackPoint1!!.indexId
        )
    }

}
