/*
 * Holds the whole track player screen as one immutable value: the card configuration, the unit and
 * its track, the time window and time zone, timeline zoom and scroll offsets, playback position,
 * speed and flags, the events to list or select, and loading status. Because it is a data class
 * whose fields are all vals, each change is a new instance built with copy, so anything observing
 * it sees whole snapshots rather than partial edits.
 */
package app.trackplayer

import app.model.UnitModel
import app.tracks.usecase.TrackPoint
import app.trackevents.EventItem
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.util.SimpleTimeZone
import track.ui.TrackSpeedColorMapping

/**
 * Every field has a default, so an empty state means a collapsed card, no unit or track, a
 * zero-length window in UTC, 1x timeline zoom and 100x playback speed; copy keeps every field that
 * is not named.
 */
data class TrackPlayerUiState(
    val trackCardConfiguration: TrackCardConfigurationDomain = TrackCardConfigurationDomain(
        TrackCardConfigurationDomain.State.COLLAPSED,
        false,
        false
    ),
    val unit: UnitModel? = null,
    val trackInfo: TracksInfo? = null,
    val trackSpeedColorMappings: List<TrackSpeedColorMapping> = emptyList(),
    val fromInMs: Long = 0L,
    val toInMs: Long = 0L,
    val timeZone: SimpleTimeZone = SimpleTimeZone(0, "UTC"),
    val zoom: TimelineScale = TimelineScale.X1,
    val timelineWidthInDp: Int = 0,
    val timelineElementIndex: Int = 0,
    val timeOffsetInDp: Int = 0,
    val timeOffsetInMs: Long = 0L,
    val trackPlaybackTimeInMs: Long = 0L,
    val formattedTrackPlaybackTime: Pair<String, String?> = "" to null,
    val isTrackPlaybackStarted: Boolean = false,
    val isAtTrackStart: Boolean = false,
    val isAtTrackEnd: Boolean = false,
    val trackPlaybackRestart: Boolean = false,
    val trackPlaybackSpeed: PlaybackSpeed = PlaybackSpeed.X100,
    val trackPlaybackDurationInMs: Int = 0,
    val timelineElements: List<TimelineElement> = emptyList(),
    val selectedEventGroup: SelectedEventGroup? = null,
    val timeToMove: TimeToMove? = null,
    val trackPlaybackPoint: TrackPoint? = null,
    val speedColorInHex: String? = null,
    val isZooming: Boolean = false,
    val movingStatusLoaded: Boolean = false,
    val movingStatusRebuilding: Boolean = false,
    val isLeftScrollIndicatorVisible: Boolean = false,
    val isRightScrollIndicatorVisible: Boolean = false,
    val allEventsCount: Int = 0,
    val eventsToShow: List<EventItem> = emptyList(),
    val isAllEventsShown: Boolean = true,
    val selectedEvent: UnitEvent? = null,
    val trackCardState: TrackCardConfigurationDomain.State? = null,
    val unitEventsToShow: List<UnitEvent>? = null,
    val serverTime: ServerTime? = null,
    val isPlaybackOutsideTrack: Boolean = false,
    val checkedPointResult: Position? = null,
    val selectedEvents: List<UnitEvent>? = null,
    val isLoading: Boolean = false,
) {
    companion object {
        /**
         * Constant 8, read through the class name without needing an instance.
         */
        const val VISIBLE_ELEMENT_LIMIT = 8
    }
}
