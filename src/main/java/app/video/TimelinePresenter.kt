/*
 * Presenter contract that drives a TimelineListener view from playback position, seek,
 * timeline-change and video-selection events.
 */
package app.video

import app.mvp.MvpPresenter

interface TimelinePresenter : MvpPresenter<TimelineListener> {
    fun onPositionChanged(time: Long)

    fun onSeekTo(time: Long)

    fun onTimelineChanged(playing: Boolean, trackId: Long, archiveId: Int)

    fun onVideoSelected(time: Long, cameraId: Int, cameraName: String, startTs: Double?, endTs: Double?, isEmpty: Int?)
}
