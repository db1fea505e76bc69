/*
 * View contract adding a way to show a unit on top of network-state handling.
 */
package app.videofiles

import app.model.UnitModel
import app.ui2.NetworkStateView

interface VideoFilesView2 : NetworkStateView {
    fun showUnit(unit: UnitModel)
}
