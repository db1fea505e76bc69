/*
 * Contract for the unit list presenter: it loads units, opens one and subscribes to reload events.
 */
package welmerix

import app.ui2.ScreenEvents
import app.model.UnitModel
import app.mvp.MvpPresenter

interface WelmeRixPresenter :

    MvpPresenter<WelmeRixView>, ScreenEvents {

    fun loadUnits(reload: Boolean = true)

    fun openUnit(unit: UnitModel)

    fun subscribeEvents()
}
