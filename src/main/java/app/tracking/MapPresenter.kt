/*
 * Groups the map screen's presenter calls: showing and hiding the map, location updates, taps and
 * point info, geofences and units. MvpPresenter ties it to a BaseMapView.
 */
package app.tracking

import app.mvp.MvpPresenter
import mapobjects.CameraPosition2

/** The map presenter as BaseMapController calls it. */
interface MapPresenter : MvpPresenter<BaseMapView> {
    fun onMapShown(isNotificationsMap: Boolean, isGeofenceMap: Boolean)
    fun onMapHidden()
    fun startLocationUpdates()
    fun stopLocationUpdates()
    fun enableLocation()
    fun onMapClick(lat: Double, lon: Double, zoom: Int)
    fun showPointInfo(lat: Double, lon: Double, zoom: Int)
    fun createGeofence(position: CameraPosition2?, mapLocked: Boolean)
    fun loadGeofences()
    fun removeGeofences()
    fun onUnitSelected()
    fun enableGrouping()
    fun resetUnits()
}
