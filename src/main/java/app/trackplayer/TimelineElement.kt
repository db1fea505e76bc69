package app.trackplayer

import track.ui.EventMarker

/**
 * One element of the timeline: an hour, or the part of one that the track covers, widthInDp wide
 * from startTime to endTime (ms). It holds its time-scale marks, its event groups and its
 * moving-status segments.
 */
class TimelineElement(
    val widthInDp: Int,
    val startTime: Long,
    val endTime: Long,
    val isFirst: Boolean,
    val isLast: Boolean,
) {
    val markers: MutableList<TrackEventItem> = mutableListOf()
    val events: MutableList<EventGroup> = mutableListOf()
    val positions: MutableList<TimelineSegment> = mutableListOf()
}

/** One mark of the time scale: its label (null: a plain tick) at width dp from the element's start. */
data class TrackEventItem(
    val name: String?,
    val width: Float,
)

/** Event markers that lie close together on the timeline, shown as one item start dp from the element's start. */
class EventGroup(val start: Int) {
    val markers: MutableList<EventMarker> = mutableListOf()
}

/**
 * One stretch of the moving-status bar: width dp drawn in the colour speed (hex). A break (a gap
 * longer than the threshold), an empty position or a stretch not loaded yet
 * (isMovingParameterAvailable) is drawn dashed.
 */
class TimelineSegment(
    val startX: Float,
    var width: Float,
    var isBreak: Boolean,
    val isEmpty: Boolean,
    val speed: String,
    val isMovingParameterAvailable: Boolean,
)

/** The event group the user picked: the element it lies in and the group itself. */
data class SelectedEventGroup(
    val elementIndex: Int,
    val group: EventGroup,
)

/** A moment to scroll the timeline to: its time (ms), the element holding it and the dp offset in that element. */
data class TimeToMove(
    val time: Long,
    val index: Int,
    val offset: Int,
)
