/*
 * Lists the intents that TrackSetupViewModel.onUiEvent receives. Being sealed, it lets a when over
 * these events be exhaustive. Objects carry no data, and data classes carry the value the change
 * needs.
 */
package track

import model.IntervalType
import track.ui.TrackEventType
import track.ui.UnitUiModel

sealed interface TrackEvent {
    object Destroy : TrackEvent
    object Idle : TrackEvent
    /**
     * Epoch-style milliseconds taken from the date-time picker's from-bound event.
     */
    data class ChangeFrom(val fromInMs: Long) : TrackEvent
    data class ChangeInterval(val interval: IntervalType) : TrackEvent
    data class ChangeTo(val toInMs: Long) : TrackEvent
    object Close : TrackEvent
    object Open : TrackEvent
    object Start : TrackEvent
    object Stop : TrackEvent
    object Resume : TrackEvent
    object Pause : TrackEvent
    data class SelectTrackEventMarker(val trackEventMarker: TrackEventType) : TrackEvent
    /**
     * Built from the UnitModel argument passed to TrackController.
     */
    data class SetUnit(val unit: UnitUiModel) : TrackEvent
    data class UnselectTrackEventMarker(val trackEventMarker: TrackEventType) : TrackEvent

    object Refresh : TrackEvent

    object HideTimeRange : TrackEvent
    object ShowStartTimeRange : TrackEvent
    object ShowEndTimeRange : TrackEvent
    object SelectAllTrackEventMarkers : TrackEvent
    object UnselectAllTrackEventMarkers : TrackEvent

    object Reset : TrackEvent

    /**
     * Only the event name is required; parameter and value default to null.
     */
    data class PostAnalytics(
        val event: String,
        val parameter: String? = null,
        val value: String? = null
    ) : TrackEvent

}
