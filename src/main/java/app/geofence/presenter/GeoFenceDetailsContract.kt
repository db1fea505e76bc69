/*
 * Declares what the geofence details screen asks of its presenter: creating a circle geofence,
 * updating or copying existing details, loading the resource's measure, groups, details and an
 * address, opening the type picker and the notification flow, and tracking events.
 */
package app.geofence.presenter

import android.content.Context
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import model.GeoFence2

/** What the geofence details screen asks of its presenter. */
interface GeoFenceDetailsContract {
    fun createGeoFence(
        currentName: String,
        currentDescription: String,
        minZoom: Int,
        maxZoom: Int,
        color: Int?,
        point: GeoFencePoint,
        visible: Boolean,
        selectedGroups: List<GeoFencesGroup>?
    )
    fun resolveAddress(latitude: Double, longitude: Double)
    /**
     * The listener must be both a Controller and a picker listener, because the dialog reports
     * back through its target controller.
     */
    fun <T> pickVisibility(selectedVisibility: Int, REQUEST_CODE: Int, listener: T) where T : Controller, T : VisibilityPickerDialog.Listener
    fun loadResourceMeasure(resourceId: Long?)
    fun loadGroups(resourceId: Long?)
    fun loadGeoFenceDetails(item: GeoFence2)
    fun openNotificationFlow(context: Context, geoFence: GeoFence2)
    /**
     * The details screen passes null for minZoom, maxZoom, zoneType and color. It passes a point
     * only when a single-point geofence's radius changed.
     */
    fun updateGeoFence(
        geoFence: GeoFenceDetails,
        name: String?,
        description: String?,
        minZoom: Int?,
        maxZoom: Int?,
        visibility: Int,
        zoneType: String?,
        color: Int?,
        point: GeoFencePoint?,
        visible: Boolean,
        selectedGroups: List<GeoFencesGroup>?
    )
    fun trackEvent(name: String)
    fun copyGeoFence(geoFence: GeoFenceDetails)
}
