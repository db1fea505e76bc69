/*
 * Calls a presenter makes on the geofence list screen: delivering items and access rights,
 * toggling controls, reporting errors and changing selection, plus network state via
 * NetworkStateView.
 */
package app.geofences.ui

import app.ui2.NetworkStateView
import model.GeoFence2
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails

interface GeoFenceListView : NetworkStateView {
    fun showGeoFences(geoFences: List<GeoFence2>)
    fun showGeoFenceDetails(geoFence: GeoFenceDetails)
    fun onScrolled(position: Int)
    fun disableControls()
    fun enableControls()
    fun showVisibilityError()
    fun showUpdateError()
    fun onAddGeoFence()
    fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>)
    fun onItemClick(item: GeoFence2)
    fun clearAccess()
    fun deselectItem(item: GeoFence2)
    fun onListEmpty()
}
