/*
 * Presenter contract for the unit screen, bound to a UnitInfoView and receiving screen events. It
 * covers the title, opening a unit's info or history, search, selection, deletion, favorites, the
 * badge, location, and empty, progress and error states.
 */
package app.units3

import app.model.UnitModel
import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface UnitPresenter : MvpPresenter<UnitInfoView>, ScreenEvents {
	fun showTitle(s: String)
	fun showSubtitle(subtitle: String)
	fun openUnitInfo(unitId: Long)
	fun openUnitHistory(unitId: Long)
	fun closeScreen()
	fun notifyTabsChanged()
	fun showUnit(unit: UnitModel)
	fun setSearchText(searchText: String)
	fun showUnitMenu(unit: UnitModel?)
	fun selectUnits(unitIds: LongArray?)
	fun showLocation(latitude: Double?, longitude: Double?)
	fun updateBadge(selectedCount: Int, colorRes: Int)
	fun deleteUnits(selectedIds: List<Long?>)
	fun toggleFavorite(itemId: Long)
	fun showEmptyState()
	fun hideProgress()
	fun onUnitsUpdated(unitId: Long)
	fun showError(message: String?)
}
