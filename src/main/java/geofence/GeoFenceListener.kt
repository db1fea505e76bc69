/*
 * Callbacks a geofence screen receives: loaded geofences with their groups, progress visibility, a
 * new item list and one item's checked state, plus inherited network-state callbacks.
 */
package geofence

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

interface GeoFenceListener : NetworkStateView {
    fun onGeoFencesLoaded(geoFences: List<GeoFenceDomainEntity>, groups: List<GeoFencesGroup>)
    fun setProgressVisible(visible: Boolean)
    fun onItemsChanged(items: List<NotificationFlowModel>)
    fun updateItemState(itemId: Long, checked: Boolean)
}
