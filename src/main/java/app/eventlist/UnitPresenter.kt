package app.eventlist

import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface UnitPresenter : MvpPresenter<UnitEventsView>, ScreenEvents {
    /**
     * forceUpdate defaults to false when it is not passed.
     */
    fun updateUnit(unitId: Long, forceUpdate: Boolean = false)
    fun removeUnit(unitId: Long)
    fun updateUnitStatus(unitId: Long, status: Int)
    fun setSortOrder(order: Int)
}
