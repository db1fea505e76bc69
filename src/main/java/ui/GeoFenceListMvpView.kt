package ui

import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import model.GeoFence2

/**
 * The groups page as its presenter sees it: the groups of geofences, their details, selection,
 * edit access and errors.
 */
interface GeoFenceListMvpView : NetworkStateView {
    fun setLoading(show: Boolean)
    fun onEmptyResult()
    fun onItemCountChanged(count: Int)
    fun getFilters(): Filters
    fun onGeoFenceOpened(item: GeoFence2)
    fun onGroupOpened(group: GeoFenceGroup)
    fun onGroupSelected(group: GeoFenceGroup)
    fun onGeoFenceSelected(geofence: GeoFence2)
    fun lockEditing()
    fun unlockEditing()
    fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>)
    fun clearAccess()

    /**
     * Editing is unlocked when enable is true and locked otherwise.
     */
    fun updateEditMode(enable: Boolean) {
        if (enable) unlockEditing() else lockEditing()
    }

    fun hideContent()
    fun showGeoFences(geoFenceGroups: List<GeoFenceGroup>)
    fun showGeoFenceDetails(details: GeoFenceDetails)
    fun showUpdateError()
    fun showVisibilityError()
    fun onVisibilityChanged(isVisible: Boolean)
}
