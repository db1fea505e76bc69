package app.geofences

import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import model.GeoFence2
import ui.GeoFenceListItem

interface GeoFenceListView {
	fun showGeoFences(data: List<GeoFence2>)
	fun showGeoFenceGroups(data: List<GeoFenceListItem>)

	/**
	 * Add and update accept null.
	 */
	fun addGeoFence(geofence: GeoFence2?)
	fun addGeoFencesGroup(group: GeoFence2?)
	fun updateGeoFence(geofence: GeoFence2?)
	/**
	 * Removal goes by list index, not by the geofence itself.
	 */
	fun removeGeoFence(geofenceIndex: Int)

	fun showGeoFenceDetails(model: GeoFenceListItem?)
	fun showGeoFenceGroupDetails(model: GeoFenceListItem?)
	fun updateGeoFenceDetails(details: GeoFenceDetails?)

	fun showEmptyList()
	fun showLoading()
	fun hideLoading()

}
