/*
 * Screen callbacks the presenter drives: toggle the empty message, show zone lists, request a
 * reload.
 */
package app.dashboard.geofences

import model.GeoFence2
import app.model.UnitModel
import app.ui2.NetworkStateView

interface GeoFenceListView : NetworkStateView {

    fun showEmptyState(show: Boolean)

    fun showZones(zones: List<Pair<GeoFence2, List<UnitModel>>>)

    fun reloadZones()
}
