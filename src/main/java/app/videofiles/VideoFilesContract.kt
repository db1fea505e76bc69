package app.videofiles

import app.eventlist.CalendarDate
import app.ui2.NetworkStateView
import models.PlayerUiEvent

/**
 * View for the video files screen. It adds loading and event lists to the network-state view.
 */
interface VideoFilesContract : NetworkStateView {

    fun showLoading()

    fun showPlayerEvents(events: List<PlayerUiEvent>)
    fun showEvents(calendarEventList: List<CalendarDate>)
}
