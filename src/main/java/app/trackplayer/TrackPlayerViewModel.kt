/*
 * Drives a track playback screen. It turns the time range in trackPlayerParameters into
 * hour-aligned TimelineElement rows, each carrying time labels, grouped event markers and coloured
 * moving-status segments, and publishes them through one UiState flow. The UI talks to it through
 * onUiEvent, and Initialize must come first because it sets trackPlayerParameters, resets the task
 * channel and builds the initial state. Seeking, zooming, speed changes and event navigation are
 * reducers over that state. As the playback point crosses an hour, loading checks are queued on a
 * channel and run one at a time, and any new portion of track points is appended before the whole
 * timeline is rebuilt.
 */
package app.trackplayer

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import app.data.AppPreferences
import events.groupEventsByDay
import track.ui.EventMarker
import track.ui.TrackEventType
import track.ui.TrackPlayerParametersUiModel
import track.ui.TrackEventType2
import app.tracks.usecase.PositionLoader
import app.tracks.usecase.TrackPoint
import app.tracks.usecase.TrackPointsLoader
import app.tracks.usecase.TracksInfoLoader
import app.tracks.usecase.UnitEventsLoader
import app.tracks.usecase.UnitLatestTimeLoader
import app.model.UnitModel
import units.trackPointsRequest
import app.usecase.AnalyticsPostEvent
import usecase.ReportsSettingsLoader
import app.util.TimeFormatter
import usecase.UnitModelLoader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.trackplayer.TrackPlayerUiState as UiState
import androidx.lifecycle.ViewModel
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Fallback of 1800 seconds, returned by loadMessagesInterval when the settings call fails or gives
 * no maximum interval.
 */
private const val DEFAULT_MESSAGES_INTERVAL_SEC = 30 * 60

/**
 * All loaders, analytics, preferences and the events provider are injected. The Application is
 * kept as context for the 24-hour setting and for building track point requests. Coroutines run in
 * viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
class TrackPlayerViewModel(
    application: Application,
    private val postAnalytics: AnalyticsPostEvent,
    private val getEventsOnTracks: UnitEventsLoader,
    private val getTracksInfo: TracksInfoLoader,
    private val getUnitModel: UnitModelLoader,
    private val checkPoint: PositionLoader,
    private val getTrack: TrackPointsLoader,
    private val loadTrackPointIndex: UnitLatestTimeLoader,
    private val getReportsSettings: ReportsSettingsLoader,
    private val sessionRepository: AppPreferences,
    private val timeFormatter: TimeFormatter,
    private val eventsProvider: TrackPlayerEventsProvider,
) : AndroidViewModel(application) {

    /**
     * Set only by initializeTrack, and read by every builder and check. Calling any of them before
     * PlayerUiEvent.Initialize throws UninitializedPropertyAccessException. rebuildMovingStatus
     * appends loaded points to it in place.
     */
    internal lateinit var trackPlayerParameters: TrackPlayerParametersUiModel
    /**
     * Queue of suspend tasks consumed one by one. It is null until the first initialization, and
     * while it is null addMovingStatusLoadingTask sends nothing.
     */
    private var trackPlaybackJob: Channel<suspend () -> Unit>? = null
    /**
     * Whole minutes between fromInMs and toInMs, truncated. timelineWidthInDp is set to this times
     * the zoom multiplier on init and on every zoom change.
     */
    private var trackDurationInMin = 0
    /**
     * Hours since the epoch of the last hour for which a loading check was queued; null means none
     * has been queued yet.
     */
    private var lastCheckedHourTimestamp: Int? = null
    /**
     * Last visible index seen while the user scrolled with the first or last element in view. It
     * becomes null once the list leaves both edges or the zoom changes.
     */
    private var lastTimelineElementIndex: Int? = null
    private val context = application

    /**
     * Single source of UI state; readOnlyStateFlow and stateFlow both expose this same flow.
     */
    private val _uiState = MutableStateFlow(UiState())
    val readOnlyStateFlow: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Applies a reducer through MutableStateFlow.update, which retries on concurrent writes. A
     * reducer may therefore run more than once and should only copy state.
     */
    private inline fun UiStateUpdater(
        crossinline reducer: UiState.() -> UiState
    ) = _uiState.update { it.reducer() }

    /**
     * Queues checkMovingStatusLoading at most once per clock hour of the playback point, so
     * repeated seeks within one hour trigger only one load check.
     */
    private fun addMovingStatusLoadingTask(currentPlaybackPoint: Long) {
        val cal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        cal.timeInMillis = currentPlaybackPoint
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        // Hour index since the epoch. A point at 10:25 in the server time zone is truncated to
        // 10:00 and divided by 3,600,000 ms, so every time from 10:00 to 10:59 maps to the same
        // number.
        val currentHour = (cal.timeInMillis / 3_600_000L).toInt()

        // schedule a check only when the hour has changed
        if (lastCheckedHourTimestamp == null || currentHour != lastCheckedHourTimestamp) {
            // Recorded before the task runs, so a failed or empty load is not retried until the
            // hour changes again.
            lastCheckedHourTimestamp = currentHour
            viewModelScope.launch {
                // Sent from a coroutine because send is a suspend function. The channel is
                // unlimited, so this does not wait for earlier tasks to finish.
                trackPlaybackJob?.send { checkMovingStatusLoading(currentPlaybackPoint) }
            }
        }
    }

    /**
     * Shows a short-lived edge indicator when a scroll ends at the edge where it began. The last
     * visible index is remembered while scrolling at the first or last element. When scrolling
     * stops at that same index, the left or right flag is set and then cleared after 500 ms.
     */
    private fun showTimelineScrollIndicator(
        isTimelineScrolling: Boolean,
        firstVisibleIndex: Int,
        lastVisibleIndex: Int
    ) {
        val lastElementIndex = _uiState.value.timelineElements.lastIndex
        // Only scrolls where the first or the last element is the first visible item are tracked;
        // any other position resets the memory.
        if (firstVisibleIndex == 0 || firstVisibleIndex == lastElementIndex) {
            if (isTimelineScrolling) {
                lastTimelineElementIndex = lastVisibleIndex
            } else {
                lastTimelineElementIndex?.let {
                    // Left edge: both ends of the visible range are at index 0, and nothing moved
                    // since scrolling started.
                    if (firstVisibleIndex == 0 && lastVisibleIndex == 0 && it == lastVisibleIndex) {
                        UiStateUpdater {
                            copy(isLeftScrollIndicatorVisible = true)
                        }
                        // The delay runs on Default and the reset is posted back to Main. A second
                        // indicator shown within 500 ms is still cleared by the earlier timer.
                        viewModelScope.launch(Dispatchers.Default) {
                            delay(500L)
                            withContext(Dispatchers.Main) {
                                UiStateUpdater {
                                    copy(isLeftScrollIndicatorVisible = false)
                                }
                            }
                        }
                    } else if (firstVisibleIndex == lastElementIndex && it == lastVisibleIndex) {
                        UiStateUpdater {
                            copy(isRightScrollIndicatorVisible = true)
                        }
                        viewModelScope.launch(Dispatchers.Default) {
                            delay(500L)
                            withContext(Dispatchers.Main) {
                                UiStateUpdater {
                                    copy(isRightScrollIndicatorVisible = false)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            lastTimelineElementIndex = null
        }
    }

    /**
     * Builds the coloured status bars for one interval [startTime, endTime) in ms. Widths are in
     * dp at multiplier dp per minute, which is multiplier/60000 dp per ms; at X2 a point 15
     * minutes in lands at 900,000 × 2/60,000 = 30 dp. A new segment starts only where the break,
     * empty or speed colour changes, and each segment is stretched to the x of the next point. The
     * interval's end is then filled by stretching, by the last point's status, or by a
     * placeholder, depending on whether later points exist.
     */
    private fun buildMovingStatusSegments(
        zoom: TimelineScale,
        startTime: Long,
        endTime: Long
    ): List<TimelineSegment> {

        val intervalDuration = zoom.multiplier * 60
        val pixelsPerMillis = zoom.multiplier / (60 * 1000f)
        val segments = mutableListOf<TimelineSegment>()

        // Points without a position are dropped here, so the indexes below refer to this list, not
        // to trackPoints.
        val points = trackPlayerParameters.trackPoints.mapNotNull {
            it.position
        }.toCollection(arrayListOf())

        val pointsInInterval =
            points
                .filter {
                    // Point times are in seconds, so the interval bounds are divided by 1000
                    // before comparing.
                    it.time >= startTime / 1000 && it.time < endTime / 1000
                }.toCollection(mutableListOf())

        // With no point inside, one full-width segment is emitted only if there is a point both
        // before and after the interval; otherwise the list stays empty.
        if (pointsInInterval.isEmpty()) {
            // no points inside the interval - a single segment with the status of the previous point
            val nearestPosition = if (trackPlayerParameters.fromInMs != startTime) {
                points.lastOrNull {
                    it.time < startTime / 1000
                }
            } else {
                null
            }
            // Likewise, at the end of the range no later point is searched for.
            val nearestNextPosition = if (trackPlayerParameters.toInMs != endTime) {
                points.firstOrNull {
                    it.time > endTime / 1000
                }
            } else {
                null
            }
            if (nearestPosition != null && nearestNextPosition != null) {
                // A gapThresholdSec of 0 disables breaks. Otherwise a gap longer than the
                // threshold between the surrounding points marks the whole interval as a break;
                // with threshold 600 and neighbours 900 s apart, isBreak is true.
                val isBreak = if (trackPlayerParameters.gapThresholdSec != 0) {
                    val period = nearestNextPosition.time - nearestPosition.time
                    period > trackPlayerParameters.gapThresholdSec
                } else {
                    false
                }
                val timelineSegment = TimelineSegment(
                    startX = 0f,
                    width = intervalDuration.toFloat(),
                    isBreak = isBreak,
                    isEmpty = isEmptyPosition(nearestPosition),
                    speed = formatSpeed(nearestPosition),
                    isMovingParameterAvailable = false
                )
                segments.add(timelineSegment)
            }
        } else {
            // The first segment starts at x 0 with width 0 and takes the status of the point just
            // before the interval, so the stretch up to the first inner point shows that status.
            // The loop below fills in its width.
            if (pointsInInterval.first() != points.first()) {
                val firstPositionInInterval = pointsInInterval.first()
                val firstPositionIndex = points.indexOf(firstPositionInInterval)
                val prevPointPreviousInterval = points.getOrNull(firstPositionIndex - 1)
                if (prevPointPreviousInterval != null) {
                    val isBreak = if (trackPlayerParameters.gapThresholdSec != 0) {
                        val period =
                            firstPositionInInterval.time - prevPointPreviousInterval.time
                        period > trackPlayerParameters.gapThresholdSec
                    } else {
                        false
                    }
                    val timelineSegment = TimelineSegment(
                        startX = 0f,
                        width = 0f,
                        isBreak = isBreak,
                        isEmpty = isEmptyPosition(prevPointPreviousInterval),
                        speed = formatSpeed(prevPointPreviousInterval),
                        isMovingParameterAvailable = false
                    )
                    segments.add(timelineSegment)
                }
            } else {
                // the interval starts with the first track point
                val firstPosition = points.first()
                // Seed segment, so the loop always has a previous segment to stretch. It has no
                // break because nothing comes before the track's first point.
                val placeholderTimelineSegment = TimelineSegment(
                    startX = 0f,
                    width = 0f,
                    isBreak = false,
                    isEmpty = isEmptyPosition(firstPosition),
                    speed = formatSpeed(firstPosition),
                    isMovingParameterAvailable = false
                )
                segments.add(placeholderTimelineSegment)
            }
            // Each point closes the previous segment at its own x. A new segment is opened only
            // when something visible changes or at the last point, so runs of equal points share
            // one segment.
            pointsInInterval.forEachIndexed { index, point ->
                val startX = ((point.time * 1000) - startTime) * pixelsPerMillis
                val previousTimelineSegment = segments.last()
                previousTimelineSegment.width = startX - previousTimelineSegment.startX
                val nextPoint = pointsInInterval.getOrNull(index + 1)
                // A point's break flag describes the gap to the next point inside the interval.
                // The last inner point gets false here, which the tail handling may overwrite.
                val isBreak = if (nextPoint != null && trackPlayerParameters.gapThresholdSec != 0) {
                    val period = nextPoint.time - point.time
                    period > trackPlayerParameters.gapThresholdSec
                } else {
                    false
                }
                val isEmpty = isEmptyPosition(point)
                val speed = formatSpeed(point)
                val isLastPoint = nextPoint == null
                val breakStateChanged = isBreak != previousTimelineSegment.isBreak
                val emptyStateChanged = isEmpty != previousTimelineSegment.isEmpty
                val speedChanged = speed != previousTimelineSegment.speed

                // Opening a segment at the last point gives the tail handling a segment to
                // stretch, or a width baseline to measure the remainder from.
                if (isLastPoint || breakStateChanged || emptyStateChanged || speedChanged) {
                    val timelineSegment = TimelineSegment(
                        startX = startX,
                        width = 0f,
                        isBreak = isBreak,
                        isEmpty = isEmpty,
                        speed = speed,
                        isMovingParameterAvailable = false
                    )
                    segments.add(timelineSegment)
                }
            }
            // stretch the last segment up to the end of the interval
            if (pointsInInterval.last() != points.last()) {
                val last = pointsInInterval.last()
                val lastPointInIntervalIndex = points.indexOf(last)
                val nextPoint = points.getOrNull(lastPointInIntervalIndex + 1)
                if (nextPoint != null) {
                    // Full interval width in dp; 60 minutes at X4 gives 240 dp.
                    val startX = (endTime - startTime) * pixelsPerMillis

                    val isBreak = if (trackPlayerParameters.gapThresholdSec != 0) {
                        val period = nextPoint.time - last.time
                        period > trackPlayerParameters.gapThresholdSec
                    } else {
                        false
                    }
                    val lastSegment = segments.last()
                    lastSegment.width = startX - lastSegment.startX
                    lastSegment.isBreak = isBreak
                }
            } else {
                // Here the last inner point is also the last loaded point. If its time equals the
                // track's last position time, the track really ends here: the remainder takes that
                // point's status and the method returns early.
                val trackEnd = trackPlayerParameters.trackInfo.lastPosition?.timeMs
                if (trackEnd != null && trackEnd == points.last().time) {
                    val lastPoint = points.last()
                    // Remaining width is the full interval width minus the widths already
                    // assigned. The last opened segment still has width 0 and adds nothing; at X1
                    // with widths 10 and 25, the remainder is 60 − 35 = 25 dp.
                    val width = intervalDuration.toFloat() - segments.sumOf {
                        it.width.toDouble()
                    }.toFloat()
                    segments.add(
                        TimelineSegment(
                            startX = 0f,
                            width = width,
                            isBreak = false,
                            isEmpty = isEmptyPosition(lastPoint),
                            speed = formatSpeed(lastPoint),
                            isMovingParameterAvailable = false
                        )
                    )
                    return segments
                }
                // placeholder segment for the rest of the interval
                val lastElementWidth = intervalDuration.toFloat() - segments.sumOf {
                    it.width.toDouble()
                }.toFloat()
                segments.add(
                    TimelineSegment(
                        startX = 0f,
                        width = lastElementWidth,
                        isBreak = false,
                        isEmpty = false,
                        speed = "80E0ED",
                        isMovingParameterAvailable = true
                    )
                )
            }
        }
        return segments
    }

    /**
     * Replaces the task channel. Closing the old one lets its consumer finish the tasks already
     * queued and then stop, and the fresh unlimited channel gets its own consumer.
     */
    private fun resetTrackPointChannel() {
        trackPlaybackJob?.close()
        val channel = Channel<suspend () -> Unit>(Channel.UNLIMITED)
        // tasks are executed one after another
        viewModelScope.launch {
            for (task in channel) {
                task()
            }
        }
        // Assigned after the consumer is launched. launch only schedules the consumer, so tasks
        // sent right after this are still received.
        trackPlaybackJob = channel
    }

    /**
     * Builds a time label at a given minute of the interval. Its width holds the label's x in dp,
     * shifted 20 dp left of the minute position. For a short first interval, both the time and x
     * are counted back from the interval end, so labels keep their clock-minute places; those that
     * fall before the start get a negative x and are dropped by buildMarkers.
     */
    private fun makeTimeMarker(
        zoom: TimelineScale,
        timeInterval: TimelineElement,
        minutes: Int
    ): TrackEventItem {
        val intervalDuration = zoom.multiplier * 60
        // At X2, a first interval 10:40–11:00 is 40 dp wide against 120 dp. Minute 30 gives label
        // 10:30 at 60 − 20 − 80 = −40 dp, while minute 0 of a full interval starting at 11:00
        // gives 11:00 at −20 dp.
        val time = if (timeInterval.isFirst && (timeInterval.widthInDp < intervalDuration)) {
            formatTime(timeInterval.endTime - 3600_000 + 60_000 * minutes)
        } else {
            formatTime(timeInterval.startTime + 60_000 * minutes)
        }
        val xInDp = if (timeInterval.isFirst && timeInterval.widthInDp < intervalDuration) {
            minutes * zoom.multiplier - 20 - (intervalDuration - timeInterval.widthInDp)
        } else {
            minutes * zoom.multiplier - 20
        }
        return TrackEventItem(
            name = time,
            width = xInDp.toFloat()
        )
    }

    /**
     * Starts playback, or only flags a restart when the playback point already sits in the final
     * minute at or after toInMs. The duration passed to the UI is the time to cross the whole
     * timeline at the current speed.
     */
    private fun toggleTrackPlayback() {
        val timeStamp = _uiState.value.trackPlaybackTimeInMs
        val endReached = isAtEndOfMinute(timeStamp)
        if (endReached) {
            UiStateUpdater {
                copy(trackPlaybackRestart = true)
            }
        } else {
            UiStateUpdater {
                copy(
                    isTrackPlaybackStarted = true,
                    trackPlaybackRestart = false,
                    trackPlaybackDurationInMs = calculatePlaybackDelay(_uiState.value.trackPlaybackSpeed)
                )
            }
            logTrackEvent("track_playback_menu", "type", "START")
        }
    }

    /**
     * Unlabelled tick at a fractional minute. Its x in dp has no 20 dp shift, but it is moved back
     * like the time labels for a short first interval. In the same 40 dp first interval at X2,
     * minute 45 gives 90 − 80 = 10 dp and is kept.
     */
    private fun makeSpeedMarker(
        zoom: TimelineScale,
        timeInterval: TimelineElement,
        minutes: Float,
    ): TrackEventItem {
        val intervalDuration = zoom.multiplier * 60
        val dx = if (timeInterval.isFirst && timeInterval.widthInDp < intervalDuration) {
            minutes * zoom.multiplier - (intervalDuration - timeInterval.widthInDp)
        } else {
            minutes * zoom.multiplier
        }
        return TrackEventItem(
            name = null,
            width = dx
        )
    }

    /**
     * Only clears the started flag; the playback point stays where it is.
     */
    private fun stopPlayback() {
        UiStateUpdater {
            copy(
                isTrackPlaybackStarted = false,
            )
        }
        logTrackEvent("track_playback_menu", "type", "STOP")
    }

    /**
     * Alternates time labels and ticks across one hour. X1 has a label at 0 with a tick at 30, X2
     * labels every 30 minutes, X4 every 15, X8 every 10 and X16 every 5, with a tick midway
     * between labels. The list is then trimmed to the element's real width.
     */
    private fun buildMarkers(
        zoom: TimelineScale, timeInterval: TimelineElement
    ): List<TrackEventItem> {
        val markers = mutableListOf<TrackEventItem>()
        when (zoom) {
            TimelineScale.X1 -> {
                markers.add(makeTimeMarker(zoom, timeInterval, 0))
                markers.add(makeSpeedMarker(zoom, timeInterval, 30.0f))
            }

            TimelineScale.X2 -> {
                markers.add(makeTimeMarker(zoom, timeInterval, 0))
                markers.add(makeSpeedMarker(zoom, timeInterval, 15.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 30))
                markers.add(makeSpeedMarker(zoom, timeInterval, 45.0f))
            }

            TimelineScale.X4 -> {
                markers.add(makeTimeMarker(zoom, timeInterval, 0))
                markers.add(makeSpeedMarker(zoom, timeInterval, 7.5f))
                markers.add(makeTimeMarker(zoom, timeInterval, 15))
                markers.add(makeSpeedMarker(zoom, timeInterval, 22.5f))
                markers.add(makeTimeMarker(zoom, timeInterval, 30))
                markers.add(makeSpeedMarker(zoom, timeInterval, 37.5f))
                markers.add(makeTimeMarker(zoom, timeInterval, 45))
                markers.add(makeSpeedMarker(zoom, timeInterval, 52.5f))
            }

            TimelineScale.X8 -> {
                markers.add(makeTimeMarker(zoom, timeInterval, 0))
                markers.add(makeSpeedMarker(zoom, timeInterval, 5.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 10))
                markers.add(makeSpeedMarker(zoom, timeInterval, 15.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 20))
                markers.add(makeSpeedMarker(zoom, timeInterval, 25.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 30))
                markers.add(makeSpeedMarker(zoom, timeInterval, 35.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 40))
                markers.add(makeSpeedMarker(zoom, timeInterval, 45.0f))
                markers.add(makeTimeMarker(zoom, timeInterval, 50))
                markers.add(makeSpeedMarker(zoom, timeInterval, 55.0f))
            }

            TimelineScale.X16 -> {
                // Twelve steps of 5 minutes cover the hour: labels at 0 to 55, ticks at 2.5 to
                // 57.5.
                for (i in 0 until 12) {
                    markers.add(makeTimeMarker(zoom, timeInterval, i * 5))
                    markers.add(makeSpeedMarker(zoom, timeInterval, i * 5 + 2.5f))
                }
            }
        }
        val intervalDuration = zoom.multiplier * 60
        // Short first interval: labels counted back from its end have a negative x when they fall
        // before its start, and are removed here.
        if (timeInterval.isFirst && timeInterval.widthInDp < intervalDuration) {
            return markers.filter {
                it.width >= 0f
            }
        } else if (timeInterval.isLast && timeInterval.widthInDp == intervalDuration &&
            trackPlayerParameters.toInMs <= trackPlayerParameters.toInMs
        ) {
            markers.add(
                TrackEventItem(
                    name = formatTime(timeInterval.endTime),
                    width = (intervalDuration - 20).toFloat()
                )
            )
            return markers
        } else if (timeInterval.isLast && timeInterval.widthInDp < intervalDuration) {
            return markers.filter {
                it.width + 40 <= timeInterval.widthInDp
            }
        }
        return markers
    }

    /**
     * Splits [fromInMs, toInMs) into hour-aligned elements: a possibly short first element up to
     * the next hour, full 60-minute elements, and a possibly short last one. For example,
     * 10:40–12:15 gives 20, 60 and 15 minutes, which are 40, 120 and 30 dp wide at X2. Each
     * element reads unitEvents, trackPoints and gapThresholdSec as they are now, so the method
     * must be re-run after any of them changes.
     */
    internal fun buildTimeIntervals(zoom: TimelineScale): List<TimelineElement> {
        // These calendars use the device's default time zone, while labels and hour checks
        // elsewhere use the server time zone.
        val calendarStartTime = Calendar.getInstance()
        calendarStartTime.timeInMillis = trackPlayerParameters.fromInMs
        val calendarEndTime = Calendar.getInstance()
        calendarEndTime.timeInMillis = trackPlayerParameters.toInMs
        val eTime = calendarEndTime.timeInMillis
        val elements = mutableListOf<TimelineElement>()
        var previousTimelineElement: TimelineElement? = null
        // Compared in whole minutes, so a remainder shorter than a minute adds no element.
        while (TimeUnit.MILLISECONDS.toMinutes(calendarStartTime.timeInMillis) < TimeUnit.MILLISECONDS.toMinutes(
                eTime
            )
        ) {
            val intervalDurationInMinutes =
                if (calendarStartTime[Calendar.MINUTE] != 0 && previousTimelineElement == null) {
                    val sameHour =
                        (calendarStartTime[Calendar.YEAR] == calendarEndTime[Calendar.YEAR]
                                && calendarStartTime[Calendar.MONTH] == calendarEndTime[Calendar.MONTH]
                                && calendarStartTime[Calendar.DAY_OF_MONTH] == calendarEndTime[Calendar.DAY_OF_MONTH]
                                && calendarStartTime[Calendar.HOUR_OF_DAY] == calendarEndTime[Calendar.HOUR_OF_DAY])
                    if (sameHour) {
                        // The whole range lies within one clock hour, so the single element runs
                        // from the start minute to the end minute; 10:05–10:50 gives 45 minutes.
                        calendarEndTime[Calendar.MINUTE] - calendarStartTime[Calendar.MINUTE]
                    } else {
                        60 - calendarStartTime[Calendar.MINUTE]
                    }
                } else {
                    val remainingMinutes =
                        TimeUnit.MILLISECONDS.toMinutes(eTime) -
                                TimeUnit.MILLISECONDS.toMinutes(calendarStartTime.timeInMillis)

                    // Capped at 60, so the last element covers only the minutes that remain.
                    if (remainingMinutes < 60) remainingMinutes.toInt() else 60
                }
            val intervalEndTime =
                60_000 * intervalDurationInMinutes + calendarStartTime.timeInMillis


            val timeInterval = TimelineElement(
                intervalDurationInMinutes * zoom.multiplier,
                calendarStartTime.timeInMillis,
                intervalEndTime,
                previousTimelineElement == null,
                TimeUnit.MILLISECONDS.toMinutes(intervalEndTime) ==
                        TimeUnit.MILLISECONDS.toMinutes(eTime)
            )
            timeInterval.markers.addAll(
                buildMarkers(
                    zoom, timeInterval
                )
            )
            // The previous element is passed so that the first events of this hour can join a
            // group near the end of the last hour.
            timeInterval.events.addAll(
                buildEventGroups(
                    zoom,
                    calendarStartTime.timeInMillis,
                    intervalEndTime,
                    previousTimelineElement
                )
            )
            timeInterval.positions.addAll(
                buildMovingStatusSegments(
                    zoom,
                    calendarStartTime.timeInMillis,
                    intervalEndTime
                )
            )

            previousTimelineElement = timeInterval
            elements.add(timeInterval)
            // Advancing by the element's own minutes keeps every later element aligned to the
            // hour.
            calendarStartTime.add(
                Calendar.MINUTE,
                intervalDurationInMinutes
            )
        }
        return elements
    }

    /**
     * Places one interval's events at a dp x and merges any event less than 32 dp from a group's
     * start into that group. The merge compares with the group's start x, not with its latest
     * event, and events are taken in the order of unitEvents.
     */
    private fun buildEventGroups(
        zoom: TimelineScale, startTime: Long, endTime: Long, previousInterval: TimelineElement?
    ): List<EventGroup> {
        val placeholders = zoom.multiplier
        val pixelsPerMillis = zoom.multiplier / (60 * 1000f)
        val events = mutableListOf<EventGroup>()
        val eventsTemp = trackPlayerParameters.unitEvents
        // Only events inside [startTime, endTime) are kept. Events with no start time or an
        // unknown type are skipped.
        eventsTemp.filterNot { event ->
            val eventTime = event.from?.timeMs ?: return@filterNot true
            eventTime < startTime || eventTime >= endTime
        }.forEach { event ->
            val eventTime = event.from?.timeMs
            val eventType = TrackEventType.fromType(event.type)
            val customType = event.triggerType?.let { TrackEventType2.findByEventTypeName(it) }
            // Events whose type TrackEventType does not recognize are skipped; the custom trigger
            // type may be null.
            if (eventTime == null || eventType == null) return@forEach
            // Truncated to whole dp; at X1, an event 90 s in gives 1.5 and lands at 1 dp.
            val x = ((eventTime - startTime) * pixelsPerMillis).toInt()
            val eventMarker = EventMarker(event, eventType, customType)
            // events closer than 32 dp are merged into one group
            if (previousInterval != null && previousInterval.events.isNotEmpty() && events.isEmpty()) {
                val lastGroup = previousInterval.events.last()
                val gap = previousInterval.widthInDp - lastGroup.start + x
                if (gap < 32) {
                    lastGroup.markers.add(eventMarker)
                } else {
                    val currentGroup = EventGroup(x)
                    currentGroup.markers.add(eventMarker)
                    events.add(currentGroup)
                }
            } else if (events.isEmpty()) {
                val currentGroup = EventGroup(x)
                currentGroup.markers.add(eventMarker)
                events.add(currentGroup)
            } else {
                val previousGroup = events.last()
                val gap = x - previousGroup.start
                if (gap < 32) {
                    previousGroup.markers.add(eventMarker)
                } else {
                    val currentGroup = EventGroup(x)
                    currentGroup.markers.add(eventMarker)
                    events.add(currentGroup)
                }
            }
        }
        return events
    }

    /**
     * Milliseconds to cross the whole timeline. The zoom multiplier cancels out because the width
     * is minutes × multiplier, so the result equals track seconds divided by the speed multiplier,
     * times 1000. A 120-minute track at X1 is 120 dp; with a speed multiplier of 10, 120 / (10 ×
     * 1/60) × 1000 = 720,000 ms at any zoom.
     */
    private fun calculatePlaybackDelay(desiredSpeed: PlaybackSpeed): Int {
        val stepsPerSecond = _uiState.value.zoom.multiplier / 60f
        val movePerSecond = desiredSpeed.multiplier * stepsPerSecond
        val timelineWidth = _uiState.value.timelineWidthInDp
        return (timelineWidth / movePerSecond * 1000).toInt()
    }

    /**
     * Seek from the timeline: index picks the element, and offsetInDp the position within it.
     * Seeks are ignored while zooming, because the elements are being rebuilt, and when there are
     * no elements.
     */
    private fun onTimelineSeek(index: Int, offsetInDp: Int) {
        if (_uiState.value.isZooming) return
        val elements = _uiState.value.timelineElements
        if (elements.isEmpty()) return

        val zoom = _uiState.value.zoom
        val timelineElement = elements[index]
        // dp to ms, with integer division before scaling. At X4, 10 dp is 10×60/4 = 150 s; at X16,
        // 5 dp is 300/16 = 18 s, and the fractional second is dropped.
        val offsetInMs = (offsetInDp * 60 / zoom.multiplier) * 1000L
        val playbackPoint = timelineElement.startTime + offsetInMs

        val wasPlaying = _uiState.value.isTrackPlaybackStarted
        // These flags drive the controls. Start means the same second as fromInMs, and end means
        // the final minute at or after toInMs.
        val atStart = isSameSecond(playbackPoint)
        val atEnd = isAtEndOfMinute(playbackPoint)

        UiStateUpdater {
            copy(
                timelineElementIndex = index,
                timeOffsetInDp = offsetInDp,
                timeOffsetInMs = offsetInMs,
                trackPlaybackTimeInMs = playbackPoint,
                formattedTrackPlaybackTime = formatTrackTime(playbackPoint),
                isAtTrackStart = atStart,
                isAtTrackEnd = atEnd,
                isPlaybackOutsideTrack = isOutsideTrack(playbackPoint)
            )
        }
        // Reaching the end while playing stops playback; seeking away from the end does not
        // restart it.
        if (wasPlaying && atEnd) {
            stopPlayback()
        }
        // Queues an hour-level loading check, then finds the point shown at this time.
        addMovingStatusLoadingTask(playbackPoint)
        checkTrackPlaybackPoint(playbackPoint)
    }

    /**
     * Recomputes the crossing duration for the new speed so the UI can retime its animation, then
     * logs the speed name in lower case.
     */
    private fun setPlaybackSpeed(speed: PlaybackSpeed) {
        UiStateUpdater {
            copy(
                trackPlaybackSpeed = speed,
                trackPlaybackDurationInMs = calculatePlaybackDelay(speed),
            )
        }
        val paramValue = speed.name.lowercase(Locale.ROOT)
        logTrackEvent("track_playback_speed", "speed", paramValue)
    }

    /**
     * Loads more track points when the hour of the playback point is not covered. With no points
     * in that hour, it loads from the index the server returns for that time. When the hour holds
     * the last loaded point, it loads the portion after it. Otherwise it loads only if the next
     * point lies outside the 1000-point block of the hour's last point. Any load ends in
     * rebuildMovingStatus.
     */
    internal suspend fun checkMovingStatusLoading(currentPlaybackPoint: Long) {
        withContext(Dispatchers.IO) {
            val hour = 60 * 60 * 1000
            val fromCal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            fromCal.timeInMillis = currentPlaybackPoint
            fromCal[Calendar.MINUTE] = 0
            fromCal[Calendar.SECOND] = 0
            fromCal[Calendar.MILLISECOND] = 0
            val range = Pair(fromCal.timeInMillis, fromCal.timeInMillis + hour)

            // checking if we have at least one track point for the hour of currentPlaybackPoint
            val pointsAll = trackPlayerParameters.trackPoints
            val points = pointsAll.filter {
                it.time >= range.first / 1000 && it.time < range.second / 1000
            }
            if (points.isEmpty()) {
                // Resolves to the one-argument loadTrackPointIndex, which sends seconds and yields
                // 0 on failure.
                val index = loadTrackPointIndex(currentPlaybackPoint)
                val portion = loadTrackPointPortion(trackPlayerParameters.unit, index)
                rebuildMovingStatus(portion)
                return@withContext
            }
            val lastPointInHour = points.last()
            val nextPointIndex = trackPlayerParameters.trackPoints.indexOf(lastPointInHour) + 1
            val nextTrackPoint = trackPlayerParameters.trackPoints.getOrNull(nextPointIndex)
            if (nextTrackPoint == null) {
                val portion = loadTrackPointPortion(
                    trackPlayerParameters.unit,
                    pointsAll.last().indexId + 1L
                )
                rebuildMovingStatus(portion)
                return@withContext
            }
            // points are loaded in portions of 1000
            val fromIndex = (lastPointInHour.indexId / 1000) * 1000
            val toIndex = nextTrackPoint.indexId
            if (fromIndex > toIndex || toIndex >= fromIndex + 1000) {
                val portion = loadTrackPointPortion(trackPlayerParameters.unit, nextTrackPoint.indexId)
                rebuildMovingStatus(portion)
            }
        }
    }

    /**
     * Skips the search while a scrollToTime target is pending, so the point chosen by
     * applyTimeToMove is not overwritten.
     */
    internal fun checkTrackPlaybackPoint(currentPlaybackPoint: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            if (_uiState.value.timeToMove == null) {
                searchTrackPlaybackPoint(currentPlaybackPoint)
            }
        }
    }

    /**
     * Closing the channel ends its consumer loop once the queued tasks have finished.
     */
    private fun clear() {
        viewModelScope.launch {
            trackPlaybackJob?.close()
        }
    }

    /**
     * Steps to the previous PlaybackSpeed entry. At the first entry nothing changes, but the
     * counter event is still logged.
     */
    private fun decreasePlaybackSpeed() {
        val speeds = PlaybackSpeed.entries
        val index = speeds.indexOf(_uiState.value.trackPlaybackSpeed)
        if (index > 0) {
            val newSpeed = speeds[index - 1]
            UiStateUpdater {
                copy(
                    trackPlaybackSpeed = newSpeed,
                    trackPlaybackDurationInMs = calculatePlaybackDelay(newSpeed)
                )
            }
        }
        logTrackEvent("trackstimeline_speed_counter")
    }

    /**
     * Formats as HH:mm in the server time zone, with a new formatter per call; SimpleDateFormat
     * instances are not thread-safe, so none is shared.
     */
    private fun formatTime(timeStamp: Long): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        sdf.timeZone = trackPlayerParameters.serverTime.timeZone
        return sdf.format(Date(timeStamp))
    }

    /**
     * Returns the time, plus a date only when the range spans days. Same year but a different day
     * gives MMM dd, a different year gives yyyy MMM dd, and the same day gives null. The time
     * follows the device's 12- or 24-hour setting.
     */
    private fun formatTrackTime(timeline: Long): Pair<String, String?> {
        val cal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        cal.timeInMillis = trackPlayerParameters.fromInMs
        val endTime = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        endTime.timeInMillis = trackPlayerParameters.toInMs
        val timePattern = if (DateFormat.is24HourFormat(context.applicationContext)) "HH:mm" else "hh:mm a"
        val datePattern = when {
            (cal[Calendar.YEAR] == endTime[Calendar.YEAR]) && (cal[Calendar.DAY_OF_YEAR] != endTime[Calendar.DAY_OF_YEAR]) -> {
                "MMM dd"
            }

            cal[Calendar.YEAR] != endTime[Calendar.YEAR] -> {
                "yyyy MMM dd"
            }

            else -> null
        }
        // In the final minute the label shows toInMs itself, not the seek time, so it never shows
        // a time past the end of the range.
        val time = if (isAtEndOfMinute(timeline)) trackPlayerParameters.toInMs else timeline
        val timeSdf = SimpleDateFormat(timePattern, Locale.getDefault())
        timeSdf.timeZone = trackPlayerParameters.serverTime.timeZone
        val showTime = timeSdf.format(Date(time))
        val showDate = datePattern?.let {
            val dateSdf = SimpleDateFormat(datePattern, Locale.getDefault())
            dateSdf.timeZone = trackPlayerParameters.serverTime.timeZone
            dateSdf.format(Date(time))
        }
        return Pair(showTime, showDate)
    }

    /**
     * Maps the point's speed to a colour string through the configured speed colour mappings.
     */
    private fun formatSpeed(position: Position): String {
        return findSpeedColor(trackPlayerParameters.trackSpeedColorMappings, position.speed)
    }

    private fun increasePlaybackSpeed() {
        val speeds = PlaybackSpeed.entries
        val index = speeds.indexOf(_uiState.value.trackPlaybackSpeed)
        if (index < speeds.lastIndex) {
            val newSpeed = speeds[index + 1]
            UiStateUpdater {
                copy(
                    trackPlaybackSpeed = newSpeed,
                    trackPlaybackDurationInMs = calculatePlaybackDelay(newSpeed)
                )
            }
        }
        logTrackEvent("trackstimeline_speed_counter")
    }

    /**
     * Resets everything for a new track: a new task channel, the parameters, X1 zoom, and a fresh
     * UiState at fromInMs with speed X100. Timeline elements are filled in later by InitLoader.
     */
    private fun initializeTrack(parameters: TrackPlayerParametersUiModel, domain: TrackCardConfigurationDomain) {
        resetTrackPointChannel()
        trackPlayerParameters = parameters
        val zoom = TimelineScale.X1
        // A range from 10:00 to 12:15:30 gives 135 minutes, so the timeline is 135 dp wide at X1.
        trackDurationInMin = TimeUnit.MILLISECONDS.toMinutes(
            parameters.toInMs - parameters.fromInMs
        ).toInt()
        val timelineWidthInDp = zoom.multiplier * trackDurationInMin
        // The whole state is replaced, so selections, loading flags and elements from a previous
        // track are dropped.
        _uiState.value = UiState(
            trackCardConfiguration = domain,
            unit = parameters.unit,
            trackInfo = parameters.trackInfo,
            trackSpeedColorMappings = parameters.trackSpeedColorMappings,
            fromInMs = parameters.fromInMs,
            toInMs = parameters.toInMs,
            timeZone = parameters.serverTime.timeZone,
            zoom = zoom,
            timelineWidthInDp = timelineWidthInDp,
            trackPlaybackTimeInMs = parameters.fromInMs,
            formattedTrackPlaybackTime = formatTrackTime(parameters.fromInMs),
            isAtTrackStart = true,
            isAtTrackEnd = false,
            trackPlaybackSpeed = PlaybackSpeed.X100,
            isPlaybackOutsideTrack = false,
            serverTime = parameters.serverTime
        )
        viewModelScope.launch {
            // Events, the gap threshold and the first portion of points must be in place before
            // buildTimeIntervals, which reads them. Until then timelineElements stays empty.
            InitLoader(parameters, this@TrackPlayerViewModel, PlaybackSpeed.X100)(this)
        }
    }

    /**
     * Returns true when no loaded point or track end is known, or when the point is after the
     * last loaded point and at or after the track end. Both times are in seconds.
     */
    private fun isOutsideTrack(playbackPoint: Long): Boolean {
        val pointsAll = trackPlayerParameters.trackPoints
        val points = pointsAll.mapNotNull { it.position }.toCollection(arrayListOf())
        val lastPointTime = points.lastOrNull()?.time
        val trackEndTime = trackPlayerParameters.trackInfo.lastPosition?.timeMs
        // With the last loaded point at 1,000 s and the track end at 2,000 s: 900,000 ms and
        // 1,500,000 ms give false, and 2,000,000 ms gives true.
        return if (lastPointTime != null && trackEndTime != null) {
            when {
                playbackPoint <= lastPointTime * 1000 -> false
                playbackPoint >= trackEndTime * 1000 -> true
                else -> false
            }
        } else true
    }

    /**
     * Compares integer parts only, so any coordinates with both values between −1 and 1, such as
     * 0.4 and −0.7, count as empty.
     */
    private fun isEmptyPosition(position: Position): Boolean {
        val lat = position.latitude
        val lng = position.longitude
        return lat.toInt() == 0 && lng.toInt() == 0
    }

    /**
     * True when the time lies in the same minute as toInMs in the server time zone and not before
     * it. With toInMs at 12:15:30, 12:15:45 is true, while 12:15:10 and 12:16:00 are false.
     */
    private fun isAtEndOfMinute(timeStamp: Long): Boolean {
        val cal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        cal.timeInMillis = timeStamp
        val calTo = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        calTo.timeInMillis = trackPlayerParameters.toInMs
        val sameYear = cal[Calendar.YEAR] == calTo[Calendar.YEAR]
        val sameMonth = cal[Calendar.MONTH] == calTo[Calendar.MONTH]
        val sameDay = cal[Calendar.DAY_OF_MONTH] == calTo[Calendar.DAY_OF_MONTH]
        val sameHour = cal[Calendar.HOUR_OF_DAY] == calTo[Calendar.HOUR_OF_DAY]
        val sameMinute = cal[Calendar.MINUTE] == calTo[Calendar.MINUTE]
        val afterOrEqual = cal.timeInMillis >= calTo.timeInMillis

        return sameYear && sameMonth && sameDay && sameHour && sameMinute && afterOrEqual
    }

    /**
     * True when the time falls in the same second as fromInMs in the device's default time zone;
     * milliseconds are ignored.
     */
    private fun isSameSecond(timeStamp: Long): Boolean {
        val calTimeLine = Calendar.getInstance()
        calTimeLine.timeInMillis = timeStamp
        val calStartTime = Calendar.getInstance()
        calStartTime.timeInMillis = trackPlayerParameters.fromInMs
        val sameYear = calTimeLine[Calendar.YEAR] == calStartTime[Calendar.YEAR]
        val sameMonth = calTimeLine[Calendar.MONTH] == calStartTime[Calendar.MONTH]
        val sameDay = calTimeLine[Calendar.DAY_OF_MONTH] == calStartTime[Calendar.DAY_OF_MONTH]
        val sameHour = calTimeLine[Calendar.HOUR_OF_DAY] == calStartTime[Calendar.HOUR_OF_DAY]
        val sameMinute = calTimeLine[Calendar.MINUTE] == calStartTime[Calendar.MINUTE]
        val sameSecond = calTimeLine[Calendar.SECOND] == calStartTime[Calendar.SECOND]
        return sameYear && sameMonth && sameDay && sameHour && sameMinute && sameSecond

    }

    /**
     * Turns the callback-based settings loader into a suspend call that resumes with the interval
     * the callback delivers.
     */
    internal suspend fun loadMaxTrackPointIntervalInSec(time: Long): Int = suspendCoroutine { continuation ->
        viewModelScope.launch {
            getReportsSettings.prepare(time).enqueue { interval ->
                continuation.resume(interval)
            }
        }
    }

    /**
     * Asks for the track point index at a time, passed in seconds; a failure resolves to 0.
     */
    private suspend fun loadTrackPointIndex(time: Long): Long = suspendCoroutine { continuation ->
        viewModelScope.launch {
            loadTrackPointIndex.loadLatestTime(time / 1000).collectLatest { result ->
                result.fold({ continuation.resume(0L) }, { index -> continuation.resume(index) })
            }
        }
    }

    /**
     * Loads the unit's portion of points starting at fromIndex. A failure resolves to an empty
     * list, which rebuildMovingStatus ignores.
     */
    internal suspend fun loadTrackPointPortion(
        unit: UnitModel,
        fromIndex: Long
    ): List<TrackPoint> = suspendCoroutine { continuation ->
        viewModelScope.launch {
            getTrack.loadTrackPoints(
                unit.id,
                fromIndex,
                trackPointsRequest(unit, context.applicationContext)
            ).collectLatest { result ->
                result.fold({ continuation.resume(emptyList()) }, { points -> continuation.resume(points) })
            }
        }
    }

    /**
     * Suspends until the events loader answers; a failure resolves to an empty list.
     */
    internal suspend fun loadUnitEvents(): List<UnitEvent> = suspendCoroutine { continuation ->
        viewModelScope.launch {
            getEventsOnTracks.loadUnitEvents().collectLatest { result ->
                result.fold({ continuation.resume(emptyList()) }, { events -> continuation.resume(events) })
            }
        }
    }

    /**
     * Moves to the previous TimelineScale entry, which has fewer dp per minute. It stops playback,
     * forgets the scroll-edge state and sets isZooming, so seeks are ignored until ZoomFinished.
     * Elements are rebuilt at once, and the selected group is dropped because its indexes no
     * longer match.
     */
    private fun zoomIn() {
        val stateValue = readOnlyStateFlow.value
        if (stateValue.isTrackPlaybackStarted) stopPlayback()
        lastTimelineElementIndex = null
        val currentZoom = _uiState.value.zoom
        if (currentZoom > TimelineScale.minScale()) {
            UiStateUpdater {
                copy(isZooming = true)
            }
            val zoomOptions = TimelineScale.entries.toTypedArray()
            val currentZoomIndex = zoomOptions.indexOf(currentZoom)
            val newZoom = zoomOptions[currentZoomIndex - 1]
            trackScaleChange(newZoom)
            UiStateUpdater {
                copy(
                    zoom = newZoom,
                    timelineWidthInDp = trackDurationInMin * newZoom.multiplier,
                    timelineElements = buildTimeIntervals(newZoom),
                    selectedEventGroup = null
                )
            }
        }
    }

    /**
     * Selects the first group to the right of the current position. Positions are made absolute by
     * adding elementIndex × the full interval width: at X1, element 2 with offset 10 is 130 dp,
     * and a group at 40 dp in element 2 is 160 dp, so it is selected. Does nothing during
     * playback; otherwise it logs even when no group is found.
     */
    private fun moveToNextEvent() {
        if (readOnlyStateFlow.value.isTrackPlaybackStarted) return
        val intervalDuration = _uiState.value.zoom.multiplier * 60
        for ((elementIndex, element) in _uiState.value.timelineElements.withIndex()) {
            val group = element.events.firstOrNull {
                it.start + elementIndex * intervalDuration >
                        _uiState.value.timeOffsetInDp + _uiState.value.timelineElementIndex * intervalDuration
            }
            if (group != null) {
                UiStateUpdater {
                    copy(selectedEventGroup = SelectedEventGroup(elementIndex, group))
                }
                break
            }
        }
        logTrackEvent("track_playback_menu", "type", "FORWARD")
    }

    /**
     * Mirror of moveToNextEvent: scans elements from the end and picks the last group strictly
     * left of the current position.
     */
    private fun moveToPreviousEvent() {
        if (readOnlyStateFlow.value.isTrackPlaybackStarted) return
        val intervalDuration = _uiState.value.zoom.multiplier * 60
        val elements = _uiState.value.timelineElements
        for (elementIndex in elements.indices.reversed()) {
            val group = elements[elementIndex].events.lastOrNull {
                it.start + elementIndex * intervalDuration <
                        _uiState.value.timeOffsetInDp + _uiState.value.timelineElementIndex * intervalDuration
            }
            if (group != null) {
                UiStateUpdater {
                    copy(selectedEventGroup = SelectedEventGroup(elementIndex, group))
                }
                break
            }
        }
        logTrackEvent("track_playback_menu", "type", "BACKWARD")
    }

    /**
     * Out-of-range indexes leave the state unchanged. A valid pick also exposes the group's events
     * as selectedEvents.
     */
    private fun selectEventGroup(elementIndex: Int, groupIndex: Int) {
        val group = _uiState.value.timelineElements.getOrNull(elementIndex)?.events?.getOrNull(groupIndex)
        if (group != null) {
            val selectedGroup = SelectedEventGroup(elementIndex, group)
            UiStateUpdater {
                copy(
                    selectedEventGroup = selectedGroup,
                    selectedEvents = group.markers.map { it.event }
                )
            }
        }
    }

    private fun clearSelectedEventGroup() {
        if (_uiState.value.selectedEventGroup != null) {
            UiStateUpdater {
                copy(selectedEventGroup = null)
            }
        }
    }

    /**
     * Completes a scrollToTime. It clears the pending target, which lets checkTrackPlaybackPoint
     * search again, and shows the point whose second matches exactly; if none matches, the shown
     * point becomes null.
     */
    private fun applyTimeToMove() {
        val timeToMove = _uiState.value.timeToMove ?: return
        val point = trackPlayerParameters.trackPoints.firstOrNull {
            it.time == timeToMove.time / 1000
        }
        UiStateUpdater {
            copy(
                timeToMove = null,
                trackPlaybackPoint = point
            )
        }
    }

    /**
     * Moves to the next TimelineScale entry, with more dp per minute. Playback, scroll-edge state,
     * isZooming and the selected group are handled as in zoomIn.
     */
    private fun zoomOut() {
        val stateValue = readOnlyStateFlow.value
        if (stateValue.isTrackPlaybackStarted) stopPlayback()
        lastTimelineElementIndex = null
        val currentZoom = _uiState.value.zoom
        if (currentZoom < TimelineScale.maxScale()) {
            UiStateUpdater { copy(isZooming = true) }
            val zoomOptions = TimelineScale.entries.toTypedArray()
            val currentZoomIndex = zoomOptions.indexOf(currentZoom)
            val newZoom = zoomOptions[currentZoomIndex + 1]
            trackScaleChange(newZoom)
            UiStateUpdater {
                copy(
                    zoom = newZoom,
                    timelineWidthInDp = trackDurationInMin * newZoom.multiplier,
                    timelineElements = buildTimeIntervals(newZoom),
                    selectedEventGroup = null
                )
            }
        }
    }

    /**
     * Builds the event with an optional parameter and value, and executes the posting call right
     * away.
     */
    private fun logTrackEvent(
        eventName: String,
        param: String? = null,
        value: String? = null
    ) {
        val analyticsEvent = AnalyticsEvent(eventName, param, value)
        postAnalytics(analyticsEvent).execute()
    }

    private fun trackScaleChange(zoom: TimelineScale) {
        logTrackEvent("track_timeline_scale", "scale", zoom.name)
    }

    /**
     * Merges a newly loaded portion into the timeline. It shows loading on Main for at least 500
     * ms. If the portion's first and last times are already loaded, it only refreshes the
     * outside-track flag; otherwise it appends the points, rebuilds every element at the current
     * zoom, and searches for the playback point again.
     */
    private suspend fun rebuildMovingStatus(track: List<TrackPoint>) {
        if (track.isEmpty()) return
        withContext(Dispatchers.Main) {
            UiStateUpdater {
                copy(
                    isLoading = true
                )
            }
            delay(500L)
            val trackPoints = trackPlayerParameters.trackPoints
            // the portion is already present in the loaded track points
            val checkResult =
                trackPoints.firstOrNull { it.time == track.first().time } != null
                        && trackPoints.firstOrNull { it.time == track.last().time } != null
            if (checkResult) {
                UiStateUpdater {
                    copy(
                        isPlaybackOutsideTrack = isOutsideTrack(_uiState.value.trackPlaybackTimeInMs),
                        isLoading = false
                    )
                }
            } else {
                trackPlayerParameters.appendTrackPoints(track)
                val timelineElements = buildTimeIntervals(_uiState.value.zoom)
                UiStateUpdater {
                    copy(
                        timelineElements = timelineElements,
                        isPlaybackOutsideTrack = isOutsideTrack(_uiState.value.trackPlaybackTimeInMs),
                        isLoading = false
                    )
                }
                checkTrackPlaybackPoint(_uiState.value.trackPlaybackTimeInMs)
            }
        }
    }

    /**
     * Picks the point to show for a playback time. In the final minute, if the track ends at the
     * last loaded point, that point is used. Otherwise it takes the point of the same minute
     * nearest in seconds, or the latest earlier point when the minute has none. A point without a
     * position takes the speed colour of the latest earlier point that has one, or null.
     */
    private suspend fun searchTrackPlaybackPoint(currentPlaybackTime: Long) {
        val trackEnd = trackPlayerParameters.trackInfo.lastPosition?.timeMs
        // Needs at least one loaded point, because last() is called unconditionally.
        val lastPoint = trackPlayerParameters.trackPoints.last()
        if (isAtEndOfMinute(currentPlaybackTime)) {
            if (trackEnd != null && trackEnd == lastPoint.time) {
                withContext(Dispatchers.Main) {
                    UiStateUpdater {
                        copy(trackPlaybackPoint = lastPoint)
                    }
                }
                return
            }
        }
        val cal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        cal.timeInMillis = currentPlaybackTime
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val range = Pair(cal.timeInMillis, cal.timeInMillis + 60_000)
        val pointsInMinute = trackPlayerParameters.trackPoints.filter {
            it.time >= range.first / 1000 && it.time < range.second / 1000
        }
        val time = currentPlaybackTime / 1000
        val point = if (pointsInMinute.isEmpty()) {
            trackPlayerParameters.trackPoints.lastOrNull { it.time < time }
        } else {
            // For a time of 600 s with points at 595 and 610 in the same minute, 595 is picked.
            pointsInMinute.minByOrNull { abs(it.time - time) }
        }
        // No point is found in the minute or before this time, so the state is left unchanged.
        if (point == null) return

        val position = point.position
        if (position != null) {
            withContext(Dispatchers.Main) {
                UiStateUpdater {
                    copy(
                        trackPlaybackPoint = point,
                        speedColorInHex = formatSpeed(position)
                    )
                }
            }
            return
        }

        // If no valid position, look for previous point with position
        val previousValidPoint = trackPlayerParameters.trackPoints.lastOrNull {
            it.time < point.time && it.position != null
        }
        val speedColor = previousValidPoint?.position?.let { formatSpeed(it) }
        withContext(Dispatchers.Main) {
            UiStateUpdater {
                copy(trackPlaybackPoint = point, speedColorInHex = speedColor)
            }
        }
    }

    fun selectEvent(event: UnitEvent) {
        UiStateUpdater {
            copy(selectedEvent = event)
        }
    }

    /**
     * The result is stored in checkedPointResult; a failure leaves the state unchanged.
     */
    fun checkPoint(latitude: Double, longitude: Double, id: Int, timestamp: Int) {
        viewModelScope.launch {
            checkPoint.loadPosition(latitude, longitude, id, timestamp).collectLatest { result ->
                result.fold({}, { position ->
                    UiStateUpdater {
                        copy(checkedPointResult = position)
                    }
                })
            }
        }
    }

    /**
     * Keeps collecting for the ViewModel's lifetime. The callback runs only when the shown point's
     * position differs, by equals, from the last one delivered; null positions are skipped.
     */
    fun getTrack(callback: (Position) -> Unit) {
        viewModelScope.launch {
            var lastPosition: Position? = null
            readOnlyStateFlow.collect { state ->
                val position = state.trackPlaybackPoint?.position
                if (position != null && position != lastPosition) {
                    lastPosition = position
                    callback(position)
                }
            }
        }
    }

    /**
     * Each call starts its own load; failures produce no callback.
     */
    fun getTrackEvents(callback: (List<UnitEvent>) -> Unit) {
        viewModelScope.launch {
            getEventsOnTracks.loadUnitEvents().collectLatest { result ->
                result.fold({}, { events -> callback(events) })
            }
        }
    }

    /**
     * The range is sent in seconds; failures produce no callback.
     */
    fun getTrackInfo(
        trackPlayerParameters: TrackPlayerParametersUiModel,
        callback: (TracksInfo) -> Unit
    ) {
        viewModelScope.launch {
            getTracksInfo.loadTracksInfo(
                trackPlayerParameters.unitId,
                trackPlayerParameters.fromInMs / 1000,
                trackPlayerParameters.toInMs / 1000
            ).collectLatest { result ->
                result.fold({}, { info -> callback(info) })
            }
        }
    }

    /**
     * The callback runs once the unit model is delivered.
     */
    fun getUnitInfo(unitId: Long, callback: (UnitModel) -> Unit) {
        viewModelScope.launch {
            getUnitModel.prepare(unitId).enqueue { unit ->
                callback(unit)
            }
        }
    }

    /**
     * Single entry point for UI actions; events that are not listed fall through to the empty
     * branch.
     */
    fun onUiEvent(uiEvent: PlayerUiEvent) {
        when (uiEvent) {
            is PlayerUiEvent.Initialize -> initializeTrack(uiEvent.parameters, uiEvent.domain)
            PlayerUiEvent.Clear -> clear()
            PlayerUiEvent.ZoomOut -> zoomOut()
            PlayerUiEvent.ZoomIn -> zoomIn()
            PlayerUiEvent.ZoomFinished -> UiStateUpdater {
                copy(isZooming = false)
            }
            PlayerUiEvent.StartPlayback -> toggleTrackPlayback()
            PlayerUiEvent.StopPlayback -> stopPlayback()
            PlayerUiEvent.IncreaseSpeed -> increasePlaybackSpeed()
            PlayerUiEvent.DecreaseSpeed -> decreasePlaybackSpeed()
            is PlayerUiEvent.SetSpeed -> setPlaybackSpeed(uiEvent.speed)
            PlayerUiEvent.NextEvent -> moveToNextEvent()
            PlayerUiEvent.PreviousEvent -> moveToPreviousEvent()
            PlayerUiEvent.ClearSelectedEventGroup -> clearSelectedEventGroup()
            PlayerUiEvent.ApplyTimeToMove -> applyTimeToMove()
            is PlayerUiEvent.SelectEventGroup -> selectEventGroup(uiEvent.elementIndex, uiEvent.groupIndex)
            is PlayerUiEvent.Seek -> onTimelineSeek(uiEvent.index, uiEvent.offset)
            is PlayerUiEvent.Log -> logTrackEvent(uiEvent.eventName, uiEvent.paramName, uiEvent.paramValue)
            is PlayerUiEvent.SelectTab -> {
                UiStateUpdater {
                    copy(trackCardState = uiEvent.tab)
                }
                // The tab is passed positionally to copy, and the result is persisted so it
                // outlasts this screen.
                val configuration = readOnlyStateFlow.value.trackCardConfiguration.copy(uiEvent.tab)
                sessionRepository.trackCardConfiguration = configuration
            }
            is PlayerUiEvent.ToggleSensors -> {
                val configuration = _uiState.value.trackCardConfiguration
                // The toggled flag is both stored in state and persisted.
                val newConfiguration = configuration.copy(sensorsExpanded = !configuration.sensorsExpanded)
                UiStateUpdater {
                    copy(trackCardConfiguration = newConfiguration)
                }
                sessionRepository.trackCardConfiguration = newConfiguration
            }
            is PlayerUiEvent.ToggleParameters -> {
                val configuration = _uiState.value.trackCardConfiguration
                // Same as the sensors toggle, for the parameters section.
                val newConfiguration = configuration.copy(parametersExpanded = !configuration.parametersExpanded)
                UiStateUpdater {
                    copy(trackCardConfiguration = newConfiguration)
                }
                sessionRepository.trackCardConfiguration = newConfiguration
            }
            is PlayerUiEvent.TimelineScroll -> showTimelineScrollIndicator(
                uiEvent.isScrolling,
                uiEvent.firstVisibleIndex,
                uiEvent.lastVisibleIndex
            )
            PlayerUiEvent.ClearSelectedEvents -> UiStateUpdater {
                copy(selectedEvents = null)
            }
            else -> {}
        }
    }

    /**
     * Resets the stored session state in preferences.
     */
    fun releaseSession() {
        sessionRepository.resetState()
    }

    fun isSessionActive(): Boolean {
        return sessionRepository.isTracking
    }

    /**
     * Finds the element that starts in the same server-time hour as the time, and stores a
     * TimeToMove with the dp offset for the UI to apply; the UI then sends ApplyTimeToMove. If no
     * element matches, nothing is stored.
     */
    fun scrollToTime(time: Long) {
        if (readOnlyStateFlow.value.isTrackPlaybackStarted) {
            stopPlayback()
        }
        for ((index, element) in _uiState.value.timelineElements.withIndex()) {
            val elementCal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            elementCal.timeInMillis = element.startTime
            val timeCal = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            timeCal.timeInMillis = time
            if (elementCal[Calendar.YEAR] != timeCal[Calendar.YEAR]
                || elementCal[Calendar.MONTH] != timeCal[Calendar.MONTH]
                || elementCal[Calendar.DAY_OF_MONTH] != timeCal[Calendar.DAY_OF_MONTH]
                || elementCal[Calendar.HOUR_OF_DAY] != timeCal[Calendar.HOUR_OF_DAY]
            ) {
                continue
            }
            val scale = _uiState.value.zoom.multiplier
            val minute = timeCal[Calendar.MINUTE]
            val second = timeCal[Calendar.SECOND]
            // Integer dp: at X4, 12:07:30 gives 7×4 + 30×4/60 = 28 + 2 = 30 dp.
            val newTimeToMove = TimeToMove(time, index, minute * scale + second * scale / 60)
            UiStateUpdater {
                copy(timeToMove = newTimeToMove)
            }
            break
        }
    }

    /**
     * Groups all loaded events by day in the server time zone, and marks the list as complete.
     */
    fun showAllEvents() {
        UiStateUpdater {
            copy(
                eventsToShow = groupEventsByDay(
                    trackPlayerParameters.unitEvents,
                    trackPlayerParameters.serverTime.timeZone
                ),
                isAllEventsShown = true
            )
        }
    }

    /**
     * Groups only the given events by day, and marks the list as partial.
     */
    fun showEvents(events: List<UnitEvent>) {
        UiStateUpdater {
            copy(
                eventsToShow = groupEventsByDay(events, trackPlayerParameters.serverTime.timeZone),
                isAllEventsShown = false
            )
        }
    }


    private val syncTimelineUserTimeZone: Boolean = true

    /**
     * Rendezvous channel: a send waits until a receiver takes the task.
     */
    private val reloadTrackPointPortionTasks = Channel<suspend () -> Unit>()
    private var currentReloadTrackTask: Job? = null
    /**
     * A view of Default that runs at most one task at a time.
     */
    private val trackPointsLoadingDispatcher = Dispatchers.Default.limitedParallelism(1)

    /**
     * Same flow instance as _uiState, so updates through either name reach all readers.
     */
    private val _stateFlow = _uiState
    /**
     * With no replay and no buffer, events emitted while nobody collects are lost.
     */
    private val _eventsFlow = MutableSharedFlow<TrackPlayerEvent>(replay = 0)

    val eventsFlow: Flow<TrackPlayerEvent> = _eventsFlow
    /**
     * Exposed as mutable, so outside code can write the screen state directly.
     */
    val stateFlow: MutableStateFlow<UiState> = _stateFlow


    /**
     * Resumes with the server's maximum messages interval, or 1800 s when the call fails or the
     * value is null.
     */
    private suspend fun loadMessagesInterval(): Int =
        suspendCoroutine<Int> { continuation ->
            eventsProvider.getSettings(
                resultListener = { resourse ->
                    resourse.fold(
                        ifLeft = {
                            continuation.resume(DEFAULT_MESSAGES_INTERVAL_SEC)
                        },
                        ifRight = {
                            continuation.resume(
                                it.maxMessagesInterval ?: DEFAULT_MESSAGES_INTERVAL_SEC
                            )
                        }
                    )
                }
            )
        }

    /**
     * Provider-based lookup by unit and time; a failure resolves to 0.
     */
    private suspend fun loadTrackPointIndex(beforeUnitId: Long, timeFrom: Long): Long =
        suspendCoroutine<Long> { continuation ->
            eventsProvider.getTrackPointIndex(
                unitId = beforeUnitId,
                timeFrom = timeFrom,
                resultListener = { flow ->
                    flow.fold(
                        ifLeft = {
                            continuation.resume(0L)
                        },
                        ifRight = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }

    /**
     * Loads a portion by time range, optionally from the end; a failure gives an empty list.
     */
    private suspend fun loadTrackPointPortion(
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadFromEnd: Boolean,
    ): List<TrackPoint> =
        suspendCoroutine<List<TrackPoint>> { continuation ->
            eventsProvider.getTrackPointPortion(
                unitId = unitId,
                timeFrom = timeFrom,
                timeTo = timeTo,
                loadFromEnd = loadFromEnd,
                resultListener = { flow ->
                    flow.fold(
                        ifLeft = {
                            continuation.resume(emptyList())
                        },
                        ifRight = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }

    /**
     * Loads events by id and time range; a failure gives an empty list.
     */
    private suspend fun loadUnitEvents(
        unitId: Long,
        eventIdFrom: Long,
        eventIdTo: Long,
        timeFrom: Long,
        timeTo: Long,
    ): List<UnitEvent> =
        suspendCoroutine<List<UnitEvent>> { continuation ->
            eventsProvider.getEvents(
                unitId = unitId,
                eventIdFrom = eventIdFrom,
                eventIdTo = eventIdTo,
                timeFrom = timeFrom,
                timeTo = timeTo,
                resultListener = { flow ->
                    flow.fold(
                        ifLeft = {
                            continuation.resume(emptyList())
                        },
                        ifRight = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }


    /**
     * Only clears the right indicator flag.
     */
    private fun showTimelineScrollIndicator() {
        _stateFlow.update {
            it.copy(
                isRightScrollIndicatorVisible = false
            )
        }
    }

    /**
     * Only clears isTrackPlaybackStarted, without the analytics event that stopPlayback sends.
     */
    private fun hideTimelineScrollIndicator() {
        _stateFlow.update {
            it.copy(
                isTrackPlaybackStarted = false
            )
        }
    }

    // Runs queued tasks one after another until the channel is closed
    private fun startMovingStatusLoadingTaskConsumer(tasks: ReceiveChannel<suspend () -> Unit>) {
        // Launched in viewModelScope, so it also stops when the ViewModel is cleared.
        viewModelScope.launch {
            for (task in tasks) {
                task()
            }
        }
    }
}
