/*
 * Operations the unit-list fragment calls: loading and refreshing a geofence's units, tracking
 * events, and acting on one unit from its menu.
 */
package unitlist

import model.GeoFence2
import app.model.UnitModel
import app.mvp.MvpPresenter

interface UnitListPresenter: MvpPresenter<UnitListView> {
    fun showGeoFenceUnits(geofence: GeoFence2, units: List<UnitModel>?)
    fun updateGeoFence(isNetworkAvailable: Boolean, geofence: GeoFence2)
    fun trackEvent(event: String)
    fun copyText(value: String)
    /**
     * Gets latitude, then longitude from the fragment; both are null when the unit has no
     * position.
     */
    fun openNavigation(latitude: Double?, latitude2: Double?)
    fun showUnitMenu(
        unitId: Long,
        unitName: String,
        unit: UnitModel
    )
    fun shareLocation(ids: LongArray)
    fun buildTrack(item: UnitModel)
    fun hasReportAccess(): Boolean
    fun makeReport(ids: List<Long>)
    fun editUnit(item: UnitModel)
}
