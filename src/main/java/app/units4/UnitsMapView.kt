package app.units4

import app.model.UnitModel
import app.ui2.NetworkStateView

/** The units map tab as its presenter drives it. */
interface UnitsMapView : NetworkStateView {
    /** The units to show: their markers join the map and the list shows them all. */
    fun addUnits(units: List<UnitModel>)
    /** New positions of the units: the markers are replaced, the list stays. */
    fun setUnits(units: List<UnitModel>)
    fun setFollowUnits(follow: Boolean)
    /** The map's server layers (geofences) are to be drawn again. */
    fun onRefresh()
    fun onReloadRequested(reload: Boolean)
}
