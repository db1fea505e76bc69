package app.videofiles

import app.eventlist.CalendarDate
import app.model.PlayerUiEvent
import app.model.UnitModel
import app.mvp.MvpPresenter

/**
 * Presenter of a unit's video files by day: the days to pick from when the unit is shown, the
 * files of a picked day, and opening one file.
 */
interface ReportHost : MvpPresenter<VideoFilesContract> {
    fun onUnitVisible(unit: UnitModel)

    fun selectDate(unit: UnitModel, calendarDate: CalendarDate)

    fun openFile(unit: UnitModel, event: PlayerUiEvent)
}
