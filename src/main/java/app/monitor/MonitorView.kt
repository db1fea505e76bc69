package app.monitor

import model.GeoFence2
import app.model.UnitModel
import status.UnitStatus
import app.ui2.NetworkStateView

interface MonitorView : NetworkStateView {
    /**
     * Here the status may be null, unlike the geofence of showUnitGroups.
     */
    fun showGroups(payload: List<Pair<UnitStatus?, List<UnitModel>>>)
    fun showUnitGroups(payload: List<Pair<GeoFence2, List<UnitModel>>>)
    fun setRefreshing(isRefreshing: Boolean)
    fun hideProgress()
    fun showEmpty()
}
