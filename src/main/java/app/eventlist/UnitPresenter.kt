/*
 * Presenter contract for the unit events screen: selecting a unit, loading history and events, and
 * setting the day offset.
 */
package app.eventlist

import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface UnitPresenter : MvpPresenter<UnitEventsView>, ScreenEvents {
    fun selectUnit(unitId: Long, forceUpdate: Boolean = false)
    fun loadHistory(unitId: Long)
    fun loadEvents(unitId: Long, status: Int)
    fun setDayOffset(order: Int)
}
