/*
 * Calls the geofence list screen makes: load zones, toggle unit updates on network changes, handle
 * zone taps.
 */
package app.dashboard.geofences

import model.GeoFence2
import app.model.UnitModel
import app.mvp.MvpPresenter

interface GeoFenceListPresenter : MvpPresenter<GeoFenceListView> {

    fun loadZones(zones: List<Pair<GeoFence2, List<UnitModel>>>?)

    fun toggleUnitUpdates(networkAvailable: Boolean)

    fun onZoneClicked(item: Pair<GeoFence2, List<UnitModel>>)
}
