package app.geofences

import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import model.GeoFence2
import ui.GeoFenceGroup

/**
 * The geofences screen as its two list pages see it: the geofence page hands it geofences, the
 * groups page hands it groups, and both report selection, details and empty states.
 */
interface GeoFenceListView {
	fun showGeoFences(geoFences: List<GeoFence2>)
	fun showItems(groups: List<GeoFenceGroup>)

	/**
	 * The geofence is no longer selected.
	 */
	fun removeGeoFence(geoFence: GeoFence2)

	fun showGeoFenceDetails(geoFence: GeoFence2)
	fun selectGeoFence(geoFence: GeoFence2)
	fun showItem(group: GeoFenceGroup)
	fun removeItem(group: GeoFenceGroup)
	fun showDetails(geoFence: GeoFenceDetails)

	fun showPage(pageIndex: Int)
	fun showEmptyState()
	fun hideEmptyState()
	fun hideItems()
	fun showLoading()

}
