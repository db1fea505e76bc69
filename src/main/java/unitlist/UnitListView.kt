/*
 * Display calls the presenter makes on the unit list, besides network-state updates.
 */
package unitlist

import app.ui2.NetworkStateView
import app.model.UnitModel

interface UnitListView: NetworkStateView {
    fun showTitle()
    fun showUnits(units: List<UnitModel>)
    fun showEmptyState(show: Boolean)
    fun showUnitCount(count: Int)
    fun showLocation(lat: Double, lon: Double)
}
