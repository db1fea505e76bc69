/*
 * Declares what the unit list screen asks of its presenter: loading and refreshing units, acting
 * on one or several units by id, and reacting to search, selection and swipe promo events.
 */
package app.units3

import app.model.UnitModel
import app.mvp.MvpPresenter

interface UnitsPresenter : MvpPresenter<UnitHistoryView> {
    fun showUnitDetails(unitId: Long)
    fun loadUnits(enabled: Boolean = true)
    fun confirmAddUnits()
    fun cancelAddUnits()
    fun editUnit(unit: UnitModel)
    fun copyCoordinates(text: String)
    fun buildTrack(unit: UnitModel)
    fun shareLocation(ids: LongArray)
    fun openNavigationApps(latitude: Double?, longitude: Double?)
    fun refreshUnits()
    fun clearSelection()
    fun resetSearch()
    fun hasUnits(): Boolean
    /**
     * Ids are nullable here, unlike the LongArray that shareLocation takes.
     */
    fun makeReport(ids: List<Long?>)
    fun onScrollRestored()
    fun onSwipeClosed()
    fun onSwipeReset()
    fun openUnitMenu(unitId: Long, unitName: String, unit: UnitModel)
    /** The first load is skipped: the list is shown as it is. */
    fun skipInitialLoad()
}
