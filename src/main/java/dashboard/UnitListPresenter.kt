package dashboard

import app.model.UnitModel
import app.mvp.MvpPresenter
import status.UnitStatus

/** Loads the units in one state and runs the unit menu's actions. */
interface UnitListPresenter : MvpPresenter<UnitListView> {
    /** units are the ones the screen was opened with (null after a restore without them). */
    fun loadUnits(status: UnitStatus, units: List<UnitModel>?)
    /** Follows the network: while it is available the units of the state are kept up to date. */
    fun refresh(networkAvailable: Boolean, status: UnitStatus)
    fun logEvent(type: String)
    fun isReportsDisabled(): Boolean
    fun copyCoordinates(text: String)
    fun editUnit(unit: UnitModel)
    fun buildTrack(unit: UnitModel)
    fun makeReport(ids: List<Long?>)
    fun shareLocation(ids: LongArray)
    fun openNavigationApps(latitude: Double?, longitude: Double?)
    fun openUnit(unitId: Long, unitName: String, unit: UnitModel)
}
