/*
 * Extends the network state view with showing one unit model.
 */
package app.streaming

import app.model.UnitModel
import app.ui2.NetworkStateView

interface VideoMapView2 : NetworkStateView {
    fun showUnit(apiUnit: UnitModel)
}
