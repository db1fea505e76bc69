package app.monitor

import model.GeoFence2
import app.model.UnitModel
import app.reports.ReportHost
import app.ui2.NetworkStateView
import mt.q_2

interface MonitorView : NetworkStateView {
    /**
     * Here the host and each unit may be null, unlike showUnitGroups.
     */
    fun showGroups(payload: List<q_2<ReportHost?, List<UnitModel?>>>)
    fun showUnitGroups(payload: List<q_2<GeoFence2, List<UnitModel>>>)
    fun setRefreshing(isRefreshing: Boolean)
    fun hideProgress()
    fun showEmpty()
}
