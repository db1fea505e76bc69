/*
 * Contract a history screen implements to show or clear units, a location, and loading, refresh,
 * empty and error states.
 */
package app.units3

import app.model.UnitModel
import app.ui2.NetworkStateView

interface UnitHistoryView : NetworkStateView {
	fun showHistory(units: List<UnitModel>)
	fun clearHistory()
	fun showLocation(latitude: Double, longitude: Double)
	fun setLoading(show: Boolean)
	fun showEmpty()
	fun showError()
	fun setRefreshing(show: Boolean)
}
