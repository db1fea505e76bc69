package ui

import android.app.Activity
import app.mvp.MvpPresenter
import app.ui2.ScreenEvents
import com.bluelinelabs.conductor.Controller
import mapobjects.CameraPosition2
import model.GeoFence2

/**
 * The presenter of the geofence groups page: loads the groups of every resource with their
 * geofences, and runs the row actions (visibility, access, edit, delete, show on map).
 */
interface NavigationRouter : MvpPresenter<GeoFenceListMvpView>, ScreenEvents {
    fun loadData()
    fun onSearchStarted()
    fun setPageVisible(visible: Boolean)

    /**
     * showList is false when the toggle comes from a list row; visible is the visibility to set.
     */
    fun toggleVisibility(geoFence: GeoFence2, showList: Boolean, visible: Boolean)
    fun toggleGroupVisibility(group: GeoFenceGroup, showList: Boolean)
    fun changeAccess(view: Controller, geoFence: GeoFence2, canEdit: Boolean, editAccess: Boolean = false)
    fun changeGroupAccess(view: Controller, group: GeoFenceGroup, canEdit: Boolean)

    /**
     * Opens the description editor of a geofence (isGroup false) or of a group (isGroup true).
     */
    fun editGeoFence(
        name: String,
        description: String,
        resourceId: Long,
        id: Long,
        hasAccess: Boolean,
        isGroup: Boolean
    )

    fun showGeoFenceOnMap(activity: Activity, geoFence: GeoFence2)
    fun showGroupOnMap(activity: Activity, group: GeoFenceGroup)
    fun openGeoFence(geoFence: GeoFence2)
    fun onGeoFenceSelected(geoFence: GeoFence2)
    fun deleteGeoFence(geoFence: GeoFence2)
    fun deleteGroup(group: GeoFenceGroup)
    fun applyFilter(view: Controller, canEdit: Boolean, cameraPosition: CameraPosition2?)
}
