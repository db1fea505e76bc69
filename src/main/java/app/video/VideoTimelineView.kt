/*
 * Lists what the timeline screen lets its presenter do on top of NetworkStateView: show the
 * timeline, set server time, hide progress, and toggle timeline visibility and playback mode.
 */
package app.video

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain

interface VideoTimelineView : NetworkStateView {
    fun showTimeline(calendar: VideoTimelineDomain)
    fun setServerTime(date: ServerTime)
    fun hideProgress()
    fun setTimelineVisible(visible: Boolean)
    fun setPlaybackActive(isInPlaybackMode: Boolean)
}
