package app.trackplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.tracks.usecase.TrackPoint
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 30 * 60 = 1800 seconds. Used when the settings request fails or gives no maxMessagesInterval.
 */
private const val DEFAULT_MESSAGES_INTERVAL_SEC = 30 * 60

class TrackPlayerViewModel(
    private val timeFormatter: TimeFormatter,
    private val eventsProvider: TrackPlayerEventsProvider,
) : ViewModel() {

    private val syncTimelineUserTimeZone: Boolean = true

    /**
     * Rendezvous channel: each send suspends until the consumer takes the task.
     */
    private val reloadTrackPointPortionTasks = Channel<suspend () -> Unit>()
    private var currentReloadTrackTask: Job? = null
    /**
     * Runs at most one coroutine at a time on the Default pool.
     */
    private val trackPointsLoadingDispatcher = Dispatchers.Default.limitedParallelism(1)

    private val _stateFlow = MutableStateFlow(TrackPlayerUiState())
    /**
     * With no replay, events emitted while nothing is collecting are lost.
     */
    private val _eventsFlow = MutableSharedFlow<TrackPlayerEvent>(replay = 0)

    val eventsFlow: Flow<TrackPlayerEvent> = _eventsFlow
    val stateFlow: Flow<TrackPlayerUiState> = _stateFlow


    /**
     * The listener must resume exactly once. A second resume throws, and no call leaves the caller
     * suspended. Cancelling the caller does not interrupt the wait.
     */
    private suspend fun loadMessagesInterval(): Int =
        suspendCoroutine<Int> { continuation ->
            eventsProvider.getSettings(
                resultListener = { resourse ->
                    resourse.fold(
                        left = {
                            continuation.resume(DEFAULT_MESSAGES_INTERVAL_SEC)
                        },
                        right = {
                            continuation.resume(
                                it.maxMessagesInterval ?: DEFAULT_MESSAGES_INTERVAL_SEC
                            )
                        }
                    )
                }
            )
        }

    /**
     * A failed request gives index 0, not an error.
     */
    private suspend fun loadTrackPointIndex(beforeUnitId: Long, timeFrom: Long): Long =
        suspendCoroutine<Long> { continuation ->
            eventsProvider.getTrackPointIndex(
                unitId = beforeUnitId,
                timeFrom = timeFrom,
                resultListener = { flow ->
                    flow.fold(
                        left = {
                            continuation.resume(0L)
                        },
                        right = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }

    /**
     * A failed request gives an empty list, the same as a range with no points.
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
                        left = {
                            continuation.resume(emptyList())
                        },
                        right = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }

    /**
     * A failed request gives an empty list, the same as a range with no events.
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
                        left = {
                            continuation.resume(emptyList())
                        },
                        right = {
                            continuation.resume(it)
                        }
                    )
                }
            )
        }


    private fun showTimelineScrollIndicator() {
        _stateFlow.update {
            it.copy(
                isRightScrollIndicatorVisible = false
            )
        }
    }

    private fun hideTimelineScrollIndicator() {
        _stateFlow.update {
            it.copy(
                trackPlaybackStarted = false
            )
        }
    }

    // Runs queued tasks one after another until the channel is closed
    private fun startMovingStatusLoadingTaskConsumer(tasks: ReceiveChannel<suspend () -> Unit>) {
        // Tasks run one at a time in arrival order. An exception from a task ends this coroutine,
        // so later tasks are not run.
        viewModelScope.launch {
            for (task in tasks) {
                task()
            }
        }
    }
}
