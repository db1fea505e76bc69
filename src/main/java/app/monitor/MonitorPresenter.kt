package app.monitor

import model.GeoFence2
import app.model.UnitModel
import app.mvp.MvpPresenter
import app.reports.ReportHost
import app.ui2.ScreenEvents
import mt.q_2

interface MonitorPresenter : MvpPresenter<MonitorView>, ScreenEvents {
    fun showUnitsWithGroups(payload: List<q_2<GeoFence2, List<UnitModel>>>)
    /**
     * Takes one pair of the kind showUnitsWithGroups takes as a list.
     */
    fun showSingleUnit(data: q_2<GeoFence2, List<UnitModel>>)
    /**
     * Same pair type MonitorView.showGroups receives, nulls included.
     */
    fun showGroupUnits(action: q_2<ReportHost?, List<UnitModel?>>)
    fun setAutoRefresh(isAutoRefresh: Boolean)
    fun refresh()
}
