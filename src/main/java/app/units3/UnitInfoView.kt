/*
 * Contract for a screen showing one unit or a list, a location, progress, and unit and selection
 * counts.
 */
package app.units3

import app.model.UnitModel
import app.ui2.NetworkStateView

interface UnitInfoView : NetworkStateView {
	fun showUnit(unit: UnitModel)
	fun showUnits(list: List<UnitModel>?)
	fun showLocation(latitude: Double, longitude: Double)
	fun showProgress(show: Boolean)
	fun setCounts(unitsCount: Int, selectedCount: Int)
}
