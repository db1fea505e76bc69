/*
 * Declares the operations a map screen needs from an engine. A tile layer is set up from a base
 * URL and a session id. The camera is read and moved through zoom, bearing, bounds and padding
 * calls. Markers are made by a create call that returns a handle, and that same handle goes to the
 * draw, move, focus and remove calls. Listener setters take nullable values, so passing null
 * clears a listener.
 */
package app.tracking

import android.graphics.Bitmap
import android.graphics.Point
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.UnitEvent
import entities.UnitMarker
import geo.GeoPoint
import map.MapType
import mapcontract.MapClickListener
import mapcontract.MapDragListener
import mapcontract.MapLongClickListener
import mapcontract.MarkerClickListener
import mapcontract.UnitMarkerRemoveListener
import mapcontract.UnitMarkerUpdateListener
import mapcontract.ZoomChangeListener
import mapobjects.CameraPosition2
import mapobjects.EventMarker
import mapobjects.GeoRect
import mapobjects.TrackMapEventMarker
import trace.UnitTrace

/**
 * A map engine as the map screens drive it: layers, camera, unit and event markers, unit traces
 * and the map's listeners. Each engine (Google, Yandex, VTM) is a controller that implements it.
 */
interface MapDelegate {
    fun zoomToDefault()
    /**
     * Sets the base layer and its tile source together. setSessionTileLayer and reloadTileLayer
     * take the same base URL and session pair to change or refresh that source later.
     */
    fun initMapLayer(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long, useDefaultScale: Boolean)
    fun setSessionTileLayer(baseUrl: String, sessionId: String)
    fun releaseTileOverlay()
    fun reloadTileLayer(baseUrl: String, sid: String)
    fun setTrafficEnabled(enabled: Boolean)
    /**
     * Limits are given as whole levels, while the zoom getters below return Float, so the current
     * zoom can lie between two limits' levels.
     */
    fun setZoomLimits(minZoomLevel: Int, maxZoomLevel: Int)
    fun getCurrentZoom(): Float
    fun getMaxZoomLevel(): Float
    fun getMinZoomLevel(): Float
    fun zoomIn()
    fun zoomOut()
    fun setBearing(bearing: Float)
    fun getCameraPosition(): CameraPosition2
    /**
     * Takes a whole CameraPosition2, whereas CameraChangeListener receives latitude, longitude,
     * zoom and bearing as separate values.
     */
    fun onCameraChanged(mapCameraPosition: CameraPosition2)
    fun getVisibleRegion(): GeoRect
    fun toScreenLocation(latitude: Double, longitude: Double): Point
    /**
     * Nullable, unlike toScreenLocation, so callers must handle a screen point that maps to no
     * coordinate.
     */
    fun fromScreenLocation(x: Float, y: Float): GeoPoint?
    fun fitBounds(geoRect: GeoRect, padding: Int)
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, keepCamera: Boolean)
    fun setGesturesEnabled(enabled: Boolean)

    /**
     * The marker is created without its icon. drawUnitMarker later supplies the Bitmap, and
     * removeUnitMarker takes the same handle back.
     */
    fun createUnitMarker(unit: UnitModel, selected: Boolean): UnitMarker
    fun createUnitPointMarker(latitude: Double, longitude: Double): UnitMarker
    fun drawUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap)
    fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>)
    fun removeUnitMarker(unitMarker: UnitMarker)
    fun centerOnUnit(unitMarker: UnitMarker, zoomIn: Boolean)
    fun moveCameraToMarker(marker: UnitMarker, selectMarker: Boolean)
    fun fitUnitMarkers(unitMarkers: List<UnitMarker>)
    fun showMarkers()
    fun setUnitNamesEnabled(enabled: Boolean)
    fun setDriverNamesEnabled(enabled: Boolean)
    fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap?): UnitMarker
    /**
     * Returns a UnitMarker rather than Unit. Callers keep the returned marker and pass it to the
     * next update.
     */
    fun updateMyLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker

    /**
     * Plain event markers are drawn without a bitmap. Track event markers below get their icon at
     * draw time, as unit markers do.
     */
    fun createEventMarker(event: UnitEvent): EventMarker
    fun drawEventMarker(eventMarker: EventMarker)
    fun removeEventMarker(eventMarker: EventMarker)
    fun centerOnEventMarker(eventMarker: EventMarker)
    fun createTrackEventMarker(unitEvent: UnitEvent): TrackMapEventMarker
    fun createTrackPointMarker(latitude: Double, longitude: Double): TrackMapEventMarker
    fun drawTrackEventMarker(trackMapEventMarker: TrackMapEventMarker, bitmapDescriptor: Bitmap)
    fun removeTrackEventMarker(trackMapEventMarker: TrackMapEventMarker)
    fun focusTrackEventMarker(eventMarker: TrackMapEventMarker)
    /**
     * Takes both ends of a track plus a flag for a track that has only one point.
     */
    fun drawTrackEnds(startPoint: GeoPoint, endPoint: GeoPoint, singlePoint: Boolean)

    /**
     * Colors are Android color ints. The outline color is given separately from the line color.
     */
    fun drawUnitTrace(unitTrace: UnitTrace, lineColor: Int, outlineColor: Int)
    fun removeUnitTrace(unitTrace: UnitTrace)

    /**
     * The only listener with a getter, so a caller can read the current ready callback before
     * replacing it.
     */
    fun getMapReadyListener(): MapCallbacks?
    fun setMapReadyListener(listener: MapCallbacks?)
    fun setMarkerClickListener(listener: MarkerClickListener?)
    /**
     * A second marker click slot, separate from setMarkerClickListener, so two parties can each
     * receive marker clicks.
     */
    fun setSecondMarkerClickListener(listener: MarkerClickListener?)
    fun setMapClickListener(listener: MapClickListener?)
    fun setMapLongClickListener(listener: MapLongClickListener?)
    fun setZoomChangeListener(listener: ZoomChangeListener?)
    fun setCameraChangeListener(listener: CameraChangeListener?)
    fun setMapDragListener(listener: MapDragListener?)
    fun setUnitMarkerUpdateListener(listener: UnitMarkerUpdateListener?)
    fun setUnitMarkerRemoveListener(listener: UnitMarkerRemoveListener?)
    fun setUnitClickListener(listener: UnitClickListener?)
    fun setCameraIdleListener(listener: CameraIdleListener?)
    fun setMapTapListener(listener: MapTapListener?)

    /** Removes every marker, track and label from the map. */
    fun clearMarkers()
    /** Drops the engine's listeners and stops its pending work; the map is not used afterwards. */
    fun destroy()
}
