package app.unit.info

import app.mvp.MvpPresenter

/**
 * What the unit info tab asks of its presenter. force makes getUnit load the unit again.
 */
interface UnitInfoContract : MvpPresenter<UnitInfoView> {
    fun getUnit(unitId: Long, force: Boolean = false)
    fun saveSectionState(name: String)
    fun setSectionOpen(type: String, enabled: Boolean)
    fun onViewAttached()
    fun startTracking(unitId: Long)
    fun stopTracking()
    fun onAlertDismissed()
    fun onInfoAlertShown()
    fun openSettings()
}
