/*
 * Actions the geofence list screen asks of its presenter, which is bound to a GeoFenceListView
 * through MvpPresenter and receives screen events from ScreenEvents. The list's visibility toggle
 * overrides showList and centerMap, while selection relies on their true defaults.
 * shouldEnableResources defaults to false except for resource editing.
 */
package app.geofences.ui

import android.content.Context
import app.ui2.ScreenEvents
import com.bluelinelabs.conductor.Controller
import model.GeoFence2
import app.mvp.MvpPresenter
import mapobjects.CameraPosition2

interface GeoFencePresenter: MvpPresenter<GeoFenceListView>, ScreenEvents {
    fun makeGeoFenceVisible(geoFence: GeoFence2, showList: Boolean = true, centerMap: Boolean = true)
    fun showGeoFenceInfo(context: Context, geoFence: GeoFence2)
    fun onSearchStarted()
    fun openGeoFenceEditor(name: String, description: String, resourceId: Long, geoFenceId: Long, allowEdit: Boolean)
    fun selectGeoFence(geoFence: GeoFence2)
    fun setFilterEnabled(pageVisible: Boolean)
    fun deleteGeoFence(geoFence: GeoFence2)
    fun editGeoFence(view: Controller, geoFence: GeoFence2, allowEdit: Boolean, shouldEnableResources: Boolean = false)
    fun showResourceChooser(view: Controller, editable: Boolean, pos: CameraPosition2?)
}
