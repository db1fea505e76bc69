/*
 * Contract for a monitor-screen presenter: it takes unit lists grouped by geofence or by a
 * possibly null status, and turns auto refresh on or off or runs one refresh.
 */
package app.monitor

import model.GeoFence2
import app.model.UnitModel
import app.mvp.MvpPresenter
import status.UnitStatus
import app.ui2.ScreenEvents

interface MonitorPresenter : MvpPresenter<MonitorView>, ScreenEvents {
    fun showUnitsWithGroups(payload: List<Pair<GeoFence2, List<UnitModel>>>)
    fun showSingleUnit(data: Pair<GeoFence2, List<UnitModel>>)
    /**
     * Same pair type MonitorView.showGroups receives.
     */
    fun showGroupUnits(action: Pair<UnitStatus?, List<UnitModel>>)
    fun setAutoRefresh(isAutoRefresh: Boolean)
    fun refresh()
}
