package dashboard

import app.model.UnitModel
import app.ui2.NetworkStateView

/** The dashboard's list of the units in one state. */
interface UnitListView : NetworkStateView {
    fun showCount(count: Int)
    fun showUnits(units: List<UnitModel>)
    fun updateTitle()
    fun showLocationOnMap(lat: Double, lng: Double)
    fun showEmptyState(empty: Boolean)
}
