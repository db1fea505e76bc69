/*
 * Performs the player's initial load. Unit events, the first track point portion and the maximum
 * track point interval load concurrently in the given scope, and their results are stored on the
 * shared parameters model. The UI state is then published, and the playback point is checked last.
 * If any await throws, none of the parameters below are assigned.
 */
package app.trackplayer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import track.ui.TrackPlayerParametersUiModel

internal class InitLoader(
    private val trackPlayerParameters: TrackPlayerParametersUiModel,
    private val viewModel: TrackPlayerViewModel,
    private val playbackSpeed: PlaybackSpeed,
) {

    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // All three requests start before the first await, so they overlap instead of running one
        // after another.
        val maxTrackPointIntervalInSecDeferred = coroutineScope.async {
            viewModel.loadMaxTrackPointIntervalInSec(trackPlayerParameters.unitId)
        }
        val unitEventsDeferred = coroutineScope.async {
            viewModel.loadUnitEvents()
        }
        val trackPointPortionDeferred = coroutineScope.async {
            viewModel.loadTrackPointPortion(
                unit = trackPlayerParameters.unit,
                fromIndex = 0L,
            )
        }
        val maxTrackPointIntervalInSec = maxTrackPointIntervalInSecDeferred.await()
        val unitEvents = unitEventsDeferred.await()
        val trackPointPortion = trackPointPortionDeferred.await()
        // The parameters are filled before the state update, so the update and the playback point
        // check run only after every load has arrived.
        trackPlayerParameters.gapThresholdSec = maxTrackPointIntervalInSec
        trackPlayerParameters.unitEvents = unitEvents
        trackPlayerParameters.appendTrackPoints(
            trackPointPortion = trackPointPortion,
        )

        // update applies the copy to the current state, keeping zoom and other fields, and
        // rebuilds the timeline for that zoom.
        viewModel.stateFlow.update { playerState ->
            playerState.copy(
                allEventsCount = unitEvents.size,
                movingStatusLoaded = true,
                timelineElements = viewModel.buildTimeIntervals(playerState.zoom),
            )
        }

        viewModel.checkTrackPlaybackPoint(trackPlayerParameters.adjustedFromMs)
    }
}
