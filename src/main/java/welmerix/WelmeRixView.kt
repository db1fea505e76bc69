/*
 * View contract: it receives the unit list and turns the loading indicator on or off.
 */
package welmerix

import app.ui2.NetworkStateView
import app.model.UnitModel

interface WelmeRixView : NetworkStateView {
    fun showUnits(units: List<UnitModel>)
    fun showProgress(show: Boolean)
}
