/*
 * View contract that adds loading, file list, unit refresh and calendar event display to network
 * state handling.
 */
package app.videofiles

import app.eventlist.CalendarDate
import app.ui2.NetworkStateView
import app.model.PlayerUiEvent

interface VideoFilesContract : NetworkStateView {

    fun showLoading()

    fun showFiles(items: List<PlayerUiEvent>)
    fun refreshUnit()
    fun showEvents(calendarEventList: List<CalendarDate>)
}
