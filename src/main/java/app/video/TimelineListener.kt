/*
 * Declares the callbacks a timeline view receives: network state, unit, content and empty.
 */
package app.video

import app.ui2.NetworkStateView
import app.model.UnitModel

interface TimelineListener : NetworkStateView {
    fun setUnit(unit: UnitModel)
    fun showContent()
    fun showEmpty()
}
