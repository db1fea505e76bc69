package app.trackplayer

import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import track.ui.TrackPlayerParametersUiModel

/**
 * What the track player screen reports to TrackPlayerViewModel.onUiEvent. Objects carry no data;
 * data classes carry the payload.
 */
sealed interface PlayerUiEvent {
    data class Initialize(
        val parameters: TrackPlayerParametersUiModel,
        val domain: TrackCardConfigurationDomain,
    ) : PlayerUiEvent
    object Clear : PlayerUiEvent
    object ZoomOut : PlayerUiEvent
    object ZoomIn : PlayerUiEvent
    /** The timeline has scrolled to the zoom anchor. */
    object ZoomFinished : PlayerUiEvent
    object StartPlayback : PlayerUiEvent
    object StopPlayback : PlayerUiEvent
    object IncreaseSpeed : PlayerUiEvent
    object DecreaseSpeed : PlayerUiEvent
    data class SetSpeed(val speed: PlaybackSpeed) : PlayerUiEvent
    object NextEvent : PlayerUiEvent
    object PreviousEvent : PlayerUiEvent
    object ClearSelectedEventGroup : PlayerUiEvent
    /** The timeline has scrolled to the time to move to. */
    object ApplyTimeToMove : PlayerUiEvent
    data class SelectEventGroup(val elementIndex: Int, val groupIndex: Int) : PlayerUiEvent
    /** The timeline stands at offset dp into element index. */
    data class Seek(val index: Int, val offset: Int) : PlayerUiEvent
    data class Log(val eventName: String, val paramName: String? = null, val paramValue: String? = null) : PlayerUiEvent
    data class SelectTab(val tab: TrackCardConfigurationDomain.State) : PlayerUiEvent
    object ToggleSensors : PlayerUiEvent
    object ToggleParameters : PlayerUiEvent
    data class TimelineScroll(val isScrolling: Boolean, val firstVisibleIndex: Int, val lastVisibleIndex: Int) : PlayerUiEvent
    object ClearSelectedEvents : PlayerUiEvent
    /** A scroll started or stopped at this item and pixel offset. */
    data class ScrollOffset(val isScrolling: Boolean, val index: Int, val offsetPx: Int) : PlayerUiEvent
    object TrackEventMoved : PlayerUiEvent
    object TrackPlaybackRestarted : PlayerUiEvent
    /** The unit events have been handed to the screen. */
    object Loaded : PlayerUiEvent
}
