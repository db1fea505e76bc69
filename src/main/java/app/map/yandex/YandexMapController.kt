/*
 * Shows the app's units, events and tracks on a Yandex MapKit map and passes the map's camera and
 * touch events to listeners set through MapDelegate. The create methods return markers whose
 * map-object fields hold PlacemarkSpec or LineSpec descriptions. The draw methods swap those for
 * live PlacemarkMapObject or PolylineMapObject instances. The move, center and remove methods act
 * only on live objects, found by safe casts. The map exists from onCreateView to onDestroyView,
 * and code-driven camera changes go through move, usually with clampZoom applying the stored zoom
 * limits.
 */
package app.map.yandex

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.model.UnitModel
import app.tracking.CameraChangeListener
import app.tracking.CameraIdleListener
import app.tracking.MapCallbacks
import app.tracking.MapDelegate
import app.tracking.MapTapListener
import app.tracking.UnitClickListener
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider
import entities.UnitMarker
import geo.GeoPoint
import icons.EventStylesHelper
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
import mapobjects.EventMarkerShapes
import mapobjects.GeoRect
import mapobjects.TrackMapEventMarker
import model.EventType
import trace.UnitTrace
import kotlin.math.log2

/**
 * Shows the map on a Yandex MapKit MapView (the Yandex layer). Like the Google engine, the create
 * methods build a map object's description and the draw methods put it on the map, swapping the
 * description for the live placemark or polyline.
 */
class YandexMapController : Controller(), MapDelegate {

    /** A placemark not drawn yet. */
    private class PlacemarkSpec(val point: Point, var icon: Bitmap?, val zIndex: Float, var visible: Boolean = true)

    /** A polyline not drawn yet. */
    private class LineSpec(val points: List<Point>, val color: Int, val width: Float, val zIndex: Float)

    /**
     * Set in onCreateView and cleared in onDestroyView; methods that use it with !! throw outside
     * that window.
     */
    private var mapView: MapView? = null
    private var map: Map? = null
    private var trafficLayer: TrafficLayer? = null
    private var mapReadyListener: MapCallbacks? = null
    private var markerClickListener: MarkerClickListener? = null
    private var secondMarkerClickListener: MarkerClickListener? = null
    private var mapClickListener: MapClickListener? = null
    private var mapLongClickListener: MapLongClickListener? = null
    private var zoomChangeListener: ZoomChangeListener? = null
    private var cameraChangeListener: CameraChangeListener? = null
    private var mapDragListener: MapDragListener? = null
    private var unitMarkerUpdateListener: UnitMarkerUpdateListener? = null
    private var unitMarkerRemoveListener: UnitMarkerRemoveListener? = null
    private var unitClickListener: UnitClickListener? = null
    private var cameraIdleListener: CameraIdleListener? = null
    private var mapTapListener: MapTapListener? = null
    /**
     * Read only when a unit marker is drawn, so switching it does not add or remove labels already
     * on the map.
     */
    private var showUnitNames = false
    private var showDriverNames = false
    /**
     * Null until setZoomLimits; while null, clampZoom skips this bound and the getters fall back
     * to the map's own limits.
     */
    private var minZoom: Int? = null
    private var maxZoom: Int? = null
    /**
     * Starts at -1 so that the first finished camera move reports a zoom change.
     */
    private var lastZoom = -1f
    /**
     * Placemarks from drawTrackEnds, kept so the next call can remove them and showMarkers can
     * unhide them; clearMarkers empties it along with the map.
     */
    private var trackEnds = mutableListOf<PlacemarkMapObject>()

    /**
     * MapKit calls this during a camera move and once more when it finishes. Every unfinished
     * gesture update reports a drag start, not only the first. Only finished moves reach the zoom,
     * camera and idle listeners.
     */
    private val cameraListener = CameraListener { _, position, reason, finished ->
        if (reason == CameraUpdateReason.GESTURES && !finished) mapDragListener?.onMapDragStarted()
        if (!finished) return@CameraListener
        // Exact float comparison, so a move from 12.0 to 12.5 counts as a zoom change.
        if (lastZoom != position.zoom) {
            zoomChangeListener?.onZoomChanged()
            lastZoom = position.zoom
        }
        cameraChangeListener?.onCameraChanged(position.target.latitude, position.target.longitude, position.zoom, position.azimuth)
        cameraIdleListener?.onCameraIdle()
    }

    private val inputListener = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            // The zoom is truncated, for example 14.7 becomes 14, and the click and tap listeners
            // receive the same values.
            val zoom = map.cameraPosition.zoom.toInt()
            mapClickListener?.onMapClick(point.latitude, point.longitude, zoom)
            mapTapListener?.onMapTap(point.latitude, point.longitude, zoom)
        }

        override fun onMapLongTap(map: Map, point: Point) {
            mapLongClickListener?.onMapLongClick(point.latitude, point.longitude, map.cameraPosition.zoom.toInt())
        }
    }

    /**
     * The userData read here is the tag that addPlacemark stored, so a track end drawn with a null
     * tag reaches the listeners as null.
     */
    private val tapListener = MapObjectTapListener { mapObject, _ ->
        val tag = mapObject.userData
        markerClickListener?.onMarkerClick(tag)
        secondMarkerClickListener?.onMarkerClick(tag)
        // Without a cluster manager listening, a tapped unit goes straight to the unit listener.
        val unit = tag as? UnitMarker
        // Units with negative ids are never passed to the unit listener.
        if (markerClickListener == null && unit != null && unit.unitId >= 0) {
            unitClickListener?.onUnitClick(unit.unitId, unit.name)
        }
        // Returning true marks the tap as handled.
        true
    }

    /**
     * MapKit is initialised with the context before the MapView is built. Rotate and tilt gestures
     * are off, so azimuth and tilt change only through code such as setBearing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        MapKitFactory.initialize(container.context)
        val view = MapView(container.context)
        mapView = view
        val map = view.map
        map.isRotateGesturesEnabled = false
        map.isTiltGesturesEnabled = false
        // Night mode follows the app's theme, as the Google engine's night style does.
        map.isNightModeEnabled = (container.resources.configuration.uiMode and 0x30) == 32
        map.addCameraListener(cameraListener)
        map.addInputListener(inputListener)
        map.mapObjects.addTapListener(tapListener)
        // The traffic layer is tied to this view's window, so setTrafficEnabled does nothing
        // before the view exists.
        trafficLayer = MapKitFactory.getInstance().createTrafficLayer(view.mapWindow)
        this.map = map
        return view
    }

    /**
     * MapKit is started before the view. The ready listener is called on every attach, so it can
     * fire more than once for one view.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        MapKitFactory.getInstance().onStart()
        mapView?.onStart()
        // The MapKit map is ready as soon as its view is attached.
        mapReadyListener?.onMapReady()
    }

    /**
     * Stops in the reverse order of onAttach, before the superclass detaches.
     */
    override fun onDetach(view: View) {
        mapView?.onStop()
        MapKitFactory.getInstance().onStop()
        super.onDetach(view)
    }

    /**
     * After this, map and mapView are null: most methods return early, and those that use !! on
     * them throw.
     */
    override fun onDestroyView(view: View) {
        map?.removeCameraListener(cameraListener)
        map?.removeInputListener(inputListener)
        map = null
        mapView = null
        super.onDestroyView(view)
    }

    private fun point(latitude: Double, longitude: Double) = Point(latitude, longitude)

    private fun points(positions: List<Position>) = positions.map { Point(it.latitude, it.longitude) }

    /**
     * The animated form takes 0.3 seconds; without animation the camera jumps at once. Does
     * nothing without a map.
     */
    private fun move(position: CameraPosition, animate: Boolean = false) {
        val map = map ?: return
        if (animate) map.move(position, Animation(Animation.Type.SMOOTH, 0.3f), null) else map.move(position)
    }

    /**
     * With limits 3 and 17, a zoom of 2 becomes 3 and 18.5 becomes 17.999, so any fraction inside
     * the top integer level is still allowed.
     */
    private fun clampZoom(zoom: Float): Float {
        var result = zoom
        minZoom?.let { result = result.coerceAtLeast(it.toFloat()) }
        maxZoom?.let { result = result.coerceAtMost(it + 0.999f) }
        return result
    }

    /**
     * Zooms out by log2 of the larger ratio of full size to inner size. Width 1000 with padding
     * 100 gives 1000/800 = 1.25, and height 2000 gives 2000/1800 ≈ 1.11. log2(1.25) ≈ 0.32, so
     * zoom 15 becomes about 14.68. If the padding is zero or less, or leaves no inner area, the
     * zoom is returned unchanged.
     */
    private fun paddedZoom(zoom: Float, padding: Int, width: Int, height: Int): Float {
        if (padding <= 0 || width <= 2 * padding || height <= 2 * padding) return zoom
        val ratio = maxOf(width.toFloat() / (width - 2 * padding), height.toFloat() / (height - 2 * padding))
        return zoom - log2(ratio)
    }

    /**
     * Returns null without a map, so callers that store the result lose the spec. The tag becomes
     * userData, which tapListener hands to the click listeners.
     */
    private fun addPlacemark(spec: PlacemarkSpec, tag: Any?): PlacemarkMapObject? {
        val map = map ?: return null
        val placemark = map.mapObjects.addPlacemark(spec.point, ImageProvider.fromBitmap(spec.icon))
        placemark.zIndex = spec.zIndex
        placemark.isVisible = spec.visible
        placemark.userData = tag
        return placemark
    }

    /**
     * Returns null without a map, just like addPlacemark.
     */
    private fun addLine(spec: LineSpec): PolylineMapObject? {
        val map = map ?: return null
        val line = map.mapObjects.addPolyline(Polyline(spec.points))
        line.strokeColor = spec.color
        line.strokeWidth = spec.width
        line.zIndex = spec.zIndex
        return line
    }

    /**
     * Removes a live object from its parent collection. Specs, null and any other value are
     * ignored, so removing an undrawn marker does nothing.
     */
    private fun remove(mapObject: Any?) {
        (mapObject as? MapObject)?.let { it.parent.remove(it) }
    }

    /**
     * Needs an attached activity. The text uses colorPrimary; only in night mode does the outline
     * come from a resource, otherwise -1 is passed.
     */
    private fun labelBitmap(text: String): Bitmap {
        val activity = activity!!
        val outline = if (map?.isNightModeEnabled == true) ViewUtils.getColor(activity, R.color.unit_name_dark_outline) else -1
        return ViewUtils.createLabelBitmap(text, activity.resources.displayMetrics.density, ViewUtils.getColor(activity, R.color.colorPrimary), outline)
    }

    /**
     * Jumps to a fixed point at zoom 4 with no animation and without clampZoom.
     */
    override fun zoomToDefault() {
        move(CameraPosition(point(51.4934, 0.0098), 4f, 0f, 0f))
    }

    /**
     * All four tile-layer methods are empty for this engine.
     */
    override fun initMapLayer(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long, useDefaultScale: Boolean) {
        // MapKit draws only Yandex's own map; the other layers are shown by the other engines.
    }

    override fun setSessionTileLayer(baseUrl: String, sessionId: String) {}

    override fun releaseTileOverlay() {}

    override fun reloadTileLayer(baseUrl: String, sid: String) {}

    override fun setTrafficEnabled(enabled: Boolean) {
        trafficLayer?.isTrafficVisible = enabled
    }

    /**
     * The limits are only stored. clampZoom applies them to code-driven moves, but nothing passes
     * them to the map, so gestures are not limited by them.
     */
    override fun setZoomLimits(minZoomLevel: Int, maxZoomLevel: Int) {
        minZoom = minZoomLevel
        maxZoom = maxZoomLevel
    }

    /**
     * Returns 0 when there is no map.
     */
    override fun getCurrentZoom(): Float = map?.cameraPosition?.zoom ?: 0f

    /**
     * Throws when no limit is set and the map is null; the same holds for the minimum.
     */
    override fun getMaxZoomLevel(): Float = maxZoom?.toFloat() ?: map!!.maxZoom

    override fun getMinZoomLevel(): Float = minZoom?.toFloat() ?: map!!.minZoom

    /**
     * Keeps target, azimuth and tilt, and moves one level with clamping and animation; zoomOut is
     * the mirror image.
     */
    override fun zoomIn() {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(camera.target, clampZoom(camera.zoom + 1), camera.azimuth, camera.tilt), true)
    }

    override fun zoomOut() {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(camera.target, clampZoom(camera.zoom - 1), camera.azimuth, camera.tilt), true)
    }

    /**
     * Sets the azimuth with animation and keeps the current target, zoom and tilt.
     */
    override fun setBearing(bearing: Float) {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(camera.target, camera.zoom, bearing, camera.tilt), true)
    }

    /**
     * Returns a default CameraPosition2 when there is no map.
     */
    override fun getCameraPosition(): CameraPosition2 {
        val camera = map?.cameraPosition ?: return CameraPosition2()
        return CameraPosition2(camera.target.latitude, camera.target.longitude, camera.zoom, camera.azimuth)
    }

    /**
     * Applies an outside camera state with animation, clamped zoom and tilt reset to 0.
     */
    override fun onCameraChanged(mapCameraPosition: CameraPosition2) {
        move(
            CameraPosition(point(mapCameraPosition.latitude, mapCameraPosition.longitude), clampZoom(mapCameraPosition.zoom), mapCameraPosition.bearing, 0f),
            true
        )
    }

    /**
     * Takes only the bottom-left and top-right corners of the visible region; throws without a
     * map.
     */
    override fun getVisibleRegion(): GeoRect {
        val region = map!!.visibleRegion
        return GeoRect(
            GeoPoint(region.bottomLeft.latitude, region.bottomLeft.longitude),
            GeoPoint(region.topRight.latitude, region.topRight.longitude)
        )
    }

    /**
     * Pixel coordinates are truncated to Int; throws without a view.
     */
    override fun toScreenLocation(latitude: Double, longitude: Double): android.graphics.Point {
        val screen = mapView!!.mapWindow.worldToScreen(point(latitude, longitude))
        return android.graphics.Point(screen.x.toInt(), screen.y.toInt())
    }

    /**
     * Returns null when there is no view or screenToWorld gives no point.
     */
    override fun fromScreenLocation(x: Float, y: Float): GeoPoint? {
        val world = mapView?.mapWindow?.screenToWorld(ScreenPoint(x, y)) ?: return null
        return GeoPoint(world.latitude, world.longitude)
    }

    /**
     * MapKit computes the camera that fits the box. The zoom is then lowered for the padding when
     * the window is known, clamped, and shown north-up and flat.
     */
    override fun fitBounds(geoRect: GeoRect, padding: Int) {
        val map = map ?: return
        val box = BoundingBox(
            point(geoRect.southWest.latitude, geoRect.southWest.longitude),
            point(geoRect.northEast.latitude, geoRect.northEast.longitude)
        )
        val camera = map.cameraPosition(Geometry.fromBoundingBox(box))
        val window = mapView?.mapWindow
        val zoom = if (window == null) camera.zoom else paddedZoom(camera.zoom, padding, window.width(), window.height())
        move(CameraPosition(camera.target, clampZoom(zoom), 0f, 0f), true)
    }

    /**
     * Sets the focus rectangle from the current window size. A 1080x1920 window with top 100 and
     * bottom 300 gives (0,100) to (1080,1620). A later resize does not update it.
     */
    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, keepCamera: Boolean) {
        val window = mapView?.mapWindow ?: return
        window.focusRect = ScreenRect(
            ScreenPoint(left.toFloat(), top.toFloat()),
            ScreenPoint((window.width() - right).toFloat(), (window.height() - bottom).toFloat())
        )
    }

    /**
     * Switches only scroll and zoom gestures; rotate and tilt stay off from onCreateView.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        val map = map ?: return
        map.isScrollGesturesEnabled = enabled
        map.isZoomGesturesEnabled = enabled
    }

    /**
     * Draws nothing. It builds up to three specs at the same position and z-index, with 27 when
     * selected so the marker lies above the others at 26. The icon stays null until
     * drawUnitMarker. The label bitmaps are built now, so an activity must be attached.
     */
    override fun createUnitMarker(unit: UnitModel, selected: Boolean): UnitMarker {
        val marker = UnitMarker.fromUnit(unit)
        marker.isSelected = selected
        val zIndex = if (selected) 27f else 26f
        marker.mapObject = PlacemarkSpec(point(marker.latitude, marker.longitude), null, zIndex)
        marker.nameMapObject = PlacemarkSpec(point(marker.latitude, marker.longitude), labelBitmap(marker.name), zIndex)
        val drivers = marker.drivers
        if (!drivers.isNullOrEmpty()) {
            // One driver shows the name, more show how many there are.
            val label = if (drivers.size == 1) drivers[0] else drivers.size.toString() + " " + activity!!.getString(R.string.map_drivers)
            marker.driversMapObject = PlacemarkSpec(point(marker.latitude, marker.longitude), labelBitmap(label), zIndex)
        }
        return marker
    }

    /**
     * A bare point marker with no labels and an empty icon until drawn.
     */
    override fun createUnitPointMarker(latitude: Double, longitude: Double): UnitMarker {
        val marker = UnitMarker.create(latitude, longitude)
        marker.mapObject = PlacemarkSpec(point(latitude, longitude), null, 26f)
        return marker
    }

    /**
     * A marker whose mapObject is already live returns here, and the update listener is not
     * called. Labels left as specs because their flag was off are not drawn by a later call
     * either, since that call also returns here.
     */
    override fun drawUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        // Only undrawn markers are added; labels only while they are switched on.
        val spec = unitMarker.mapObject as? PlacemarkSpec ?: return
        spec.icon = bitmapDescriptor
        unitMarker.mapObject = addPlacemark(spec, unitMarker.tag)
        (unitMarker.nameMapObject as? PlacemarkSpec)?.takeIf { showUnitNames }?.let {
            unitMarker.nameMapObject = addPlacemark(it, unitMarker.tag)
        }
        (unitMarker.driversMapObject as? PlacemarkSpec)?.takeIf { showDriverNames }?.let {
            unitMarker.driversMapObject = addPlacemark(it, unitMarker.tag)
        }
        unitMarkerUpdateListener?.onUnitMarkerUpdated(unitMarker)
    }

    /**
     * Coordinates and the update listener change only when the main placemark is live; the labels
     * follow the new point either way.
     */
    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        val target = point(position.first, position.second)
        (unitMarkerFrom.mapObject as? PlacemarkMapObject)?.let {
            it.geometry = target
            unitMarkerFrom.latitude = position.first
            unitMarkerFrom.longitude = position.second
            unitMarkerUpdateListener?.onUnitMarkerUpdated(unitMarkerFrom)
        }
        (unitMarkerFrom.nameMapObject as? PlacemarkMapObject)?.geometry = target
        (unitMarkerFrom.driversMapObject as? PlacemarkMapObject)?.geometry = target
    }

    /**
     * The remove listener is called even when nothing was drawn.
     */
    override fun removeUnitMarker(unitMarker: UnitMarker) {
        remove(unitMarker.mapObject)
        remove(unitMarker.nameMapObject)
        remove(unitMarker.driversMapObject)
        unitMarkerRemoveListener?.onUnitMarkerRemoved(unitMarker)
    }

    /**
     * Jumps without animation, taking zoom 16 clamped when zoomIn is set; moveCameraToMarker does
     * the same with selectMarker.
     */
    override fun centerOnUnit(unitMarker: UnitMarker, zoomIn: Boolean) {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(point(unitMarker.latitude, unitMarker.longitude), if (zoomIn) clampZoom(16f) else camera.zoom, camera.azimuth, camera.tilt))
    }

    override fun moveCameraToMarker(marker: UnitMarker, selectMarker: Boolean) {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(point(marker.latitude, marker.longitude), if (selectMarker) clampZoom(16f) else camera.zoom, camera.azimuth, camera.tilt))
    }

    /**
     * Fits the box around all markers. Latitudes 10 and 12 with longitudes 20 and 25 give corners
     * (10,20) and (12,25).
     */
    override fun fitUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val south = unitMarkers.minOf { it.latitude }
        val north = unitMarkers.maxOf { it.latitude }
        val west = unitMarkers.minOf { it.longitude }
        val east = unitMarkers.maxOf { it.longitude }
        val map = map ?: return
        val camera = map.cameraPosition(Geometry.fromBoundingBox(BoundingBox(point(south, west), point(north, east))))
        // A single unit gives bounds of no size; the zoom stops at 16 as on the Google map.
        move(CameraPosition(camera.target, clampZoom(camera.zoom.coerceAtMost(16f)), 0f, 0f), true)
    }

    /**
     * Affects only the track ends, for example after drawTrackEnds.
     */
    override fun showMarkers() {
        trackEnds.forEach { it.isVisible = true }
    }

    override fun setUnitNamesEnabled(enabled: Boolean) {
        showUnitNames = enabled
    }

    override fun setDriverNamesEnabled(enabled: Boolean) {
        showDriverNames = enabled
    }

    /**
     * Unlike the other create methods, this draws at once, at z-index 27 and with id -1.
     */
    override fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap?): UnitMarker {
        val marker = UnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "", null)
        marker.mapObject = addPlacemark(PlacemarkSpec(point(marker.latitude, marker.longitude), myLocationBitmap, 27f), marker.tag)
        return marker
    }

    /**
     * Changes and returns the same marker; the placemark moves only if it is live.
     */
    override fun updateMyLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        (myLocationMarker.mapObject as? PlacemarkMapObject)?.geometry = point(currentLocation.latitude, currentLocation.longitude)
        return myLocationMarker
    }

    /**
     * Trip, total and speeding events need a non-empty track, since first() and last() throw on an
     * empty one. Other events need from with latitude and longitude, since !! throws. Z-indices:
     * the outline is at 26, trip lines and ends at 27, speeding lines at 28.
     */
    override fun createEventMarker(event: UnitEvent): EventMarker {
        val activity = activity!!
        val type = EventType.fromType(event.type)
        return if (type == EventType.TRIP || type == EventType.TOTAL || type == EventType.SPEEDING) {
            val speeding = type == EventType.SPEEDING
            val start = event.track.first()
            val finish = event.track.last()
            // Speeding tracks start with their ends hidden and lie above trip tracks.
            val startSpec = PlacemarkSpec(point(start.latitude, start.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_start), 27f, !speeding)
            val finishSpec = PlacemarkSpec(point(finish.latitude, finish.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_finish), 27f, !speeding)
            val color = ContextCompat.getColor(activity, if (speeding) R.color.background_critical else R.color.event_track)
            val track = LineSpec(points(event.track), color, ViewUtils.toPixels(3f), if (speeding) 28f else 27f)
            EventMarker(EventMarkerShapes(startSpec, finishSpec, track)).also { it.tag = event }
        } else {
            var latitude = event.from!!.latitude!!
            var longitude = event.from!!.longitude!!
            // Theft and fueling events are drawn at their own coordinates when known.
            if ((type == EventType.THEFT || type == EventType.FUELING) && event.latDiff != null && event.lonDiff != null) {
                latitude = event.latDiff!!
                longitude = event.lonDiff!!
            }
            EventMarker(EventMarkerShapes(PlacemarkSpec(point(latitude, longitude), EventStylesHelper.getIcon(activity, event), 26f)))
                .also { it.tag = event }
        }
    }

    /**
     * The placemark tag is the EventMarker itself, not the event. The outline is added before the
     * track and at a lower z-index, so it lies beneath it.
     */
    override fun drawEventMarker(eventMarker: EventMarker) {
        val shapes = eventMarker.parts
        (shapes.marker as? PlacemarkSpec)?.let { shapes.marker = addPlacemark(it, eventMarker) }
        (shapes.endMarker as? PlacemarkSpec)?.let { shapes.endMarker = addPlacemark(it, eventMarker) }
        (shapes.track as? LineSpec)?.let { spec ->
            // A white line twice as wide is drawn beneath the track as its outline.
            shapes.trackOutline = addLine(LineSpec(spec.points, ContextCompat.getColor(activity!!, R.color.white), ViewUtils.toPixels(6f), 26f))
            shapes.track = addLine(spec)
        }
    }

    override fun removeEventMarker(eventMarker: EventMarker) {
        val shapes = eventMarker.parts
        remove(shapes.marker)
        remove(shapes.endMarker)
        remove(shapes.track)
        remove(shapes.trackOutline)
    }

    /**
     * Works only after drawing, since specs fail the casts. A single placemark gives zoom 16.
     * Otherwise the box covers both ends and all track points, with zoom capped at 16.
     */
    override fun centerOnEventMarker(eventMarker: EventMarker) {
        val start = eventMarker.parts.marker as? PlacemarkMapObject ?: return
        val end = eventMarker.parts.endMarker as? PlacemarkMapObject
        if (end == null) {
            move(CameraPosition(start.geometry, clampZoom(16f), 0f, 0f), true)
            return
        }
        val all = listOf(start.geometry, end.geometry) + ((eventMarker.parts.track as? PolylineMapObject)?.geometry?.points ?: emptyList())
        val box = BoundingBox(
            point(all.minOf { it.latitude }, all.minOf { it.longitude }),
            point(all.maxOf { it.latitude }, all.maxOf { it.longitude })
        )
        val camera = map?.cameraPosition(Geometry.fromBoundingBox(box)) ?: return
        move(CameraPosition(camera.target, clampZoom(camera.zoom.coerceAtMost(16f)), 0f, 0f), true)
    }

    /**
     * Holds a spec with no icon until drawTrackEventMarker.
     */
    override fun createTrackEventMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val marker = TrackMapEventMarker.fromEvent(unitEvent)
        marker.mapObject = PlacemarkSpec(point(marker.latitude, marker.longitude), null, 26f)
        return marker
    }

    override fun createTrackPointMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        val marker = TrackMapEventMarker.create(latitude, longitude)
        marker.mapObject = PlacemarkSpec(point(latitude, longitude), null, 26f)
        return marker
    }

    /**
     * Does not read the stored spec; it builds a new one from the marker's current coordinates and
     * icon.
     */
    override fun drawTrackEventMarker(trackMapEventMarker: TrackMapEventMarker, bitmapDescriptor: Bitmap) {
        val spec = PlacemarkSpec(point(trackMapEventMarker.latitude, trackMapEventMarker.longitude), bitmapDescriptor, 26f)
        trackMapEventMarker.mapObject = addPlacemark(spec, trackMapEventMarker.tag)
    }

    override fun removeTrackEventMarker(trackMapEventMarker: TrackMapEventMarker) {
        remove(trackMapEventMarker.mapObject)
    }

    /**
     * Moves the center with animation and keeps zoom, azimuth and tilt.
     */
    override fun focusTrackEventMarker(eventMarker: TrackMapEventMarker) {
        val camera = map?.cameraPosition ?: return
        move(CameraPosition(point(eventMarker.latitude, eventMarker.longitude), camera.zoom, camera.azimuth, camera.tilt), true)
    }

    /**
     * Replaces earlier ends. With singlePoint, one start-stop icon goes at startPoint and endPoint
     * is not used. The placemarks have a null tag.
     */
    override fun drawTrackEnds(startPoint: GeoPoint, endPoint: GeoPoint, singlePoint: Boolean) {
        val activity = activity!!
        trackEnds.forEach { remove(it) }
        trackEnds.clear()
        if (singlePoint) {
            addPlacemark(PlacemarkSpec(point(startPoint.latitude, startPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_track_start_stop), 27f), null)
                ?.let { trackEnds.add(it) }
            return
        }
        addPlacemark(PlacemarkSpec(point(startPoint.latitude, startPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_start), 27f), null)
            ?.let { trackEnds.add(it) }
        addPlacemark(PlacemarkSpec(point(endPoint.latitude, endPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_finish), 27f), null)
            ?.let { trackEnds.add(it) }
    }

    override fun drawUnitTrace(unitTrace: UnitTrace, lineColor: Int, outlineColor: Int) {
        val camera = map?.cameraPosition ?: return
        // Below zoom 13 nothing is drawn.
        if (camera.zoom < 13f) return
        val lines = mutableListOf<PolylineMapObject>()
        // Each following segment is drawn more transparent, down to invisible.
        var alpha = 255
        for (segment in unitTrace.segments.values) {
            val path = segment.map { point(it.latitude, it.longitude) }
            addLine(LineSpec(path, ColorUtils.setAlphaComponent(outlineColor, alpha), ViewUtils.toPixels(6f), 26f))?.let { lines.add(it) }
            addLine(LineSpec(path, ColorUtils.setAlphaComponent(lineColor, alpha), ViewUtils.toPixels(3f), 27f))?.let { lines.add(it) }
            // Alpha goes 255, 238, 221 and so on; the 16th segment gets 255 - 15*17 = 0, as do all
            // after it.
            alpha = (alpha - 17).coerceAtLeast(0)
        }
        // The list is stored only if some line was drawn, so without a map the old value stays.
        if (lines.isNotEmpty()) unitTrace.mapObject = lines
    }

    /**
     * Removes each stored line; the list itself stays on the trace.
     */
    override fun removeUnitTrace(unitTrace: UnitTrace) {
        (unitTrace.mapObject as? List<*>)?.forEach { remove(it) }
    }

    override fun getMapReadyListener(): MapCallbacks? = mapReadyListener

    override fun setMapReadyListener(listener: MapCallbacks?) {
        mapReadyListener = listener
    }

    override fun setMarkerClickListener(listener: MarkerClickListener?) {
        markerClickListener = listener
    }

    override fun setSecondMarkerClickListener(listener: MarkerClickListener?) {
        secondMarkerClickListener = listener
    }

    override fun setMapClickListener(listener: MapClickListener?) {
        mapClickListener = listener
    }

    override fun setMapLongClickListener(listener: MapLongClickListener?) {
        mapLongClickListener = listener
    }

    override fun setZoomChangeListener(listener: ZoomChangeListener?) {
        zoomChangeListener = listener
    }

    override fun setCameraChangeListener(listener: CameraChangeListener?) {
        cameraChangeListener = listener
    }

    override fun setMapDragListener(listener: MapDragListener?) {
        mapDragListener = listener
    }

    override fun setUnitMarkerUpdateListener(listener: UnitMarkerUpdateListener?) {
        unitMarkerUpdateListener = listener
    }

    override fun setUnitMarkerRemoveListener(listener: UnitMarkerRemoveListener?) {
        unitMarkerRemoveListener = listener
    }

    override fun setUnitClickListener(listener: UnitClickListener?) {
        unitClickListener = listener
    }

    override fun setCameraIdleListener(listener: CameraIdleListener?) {
        cameraIdleListener = listener
    }

    override fun setMapTapListener(listener: MapTapListener?) {
        mapTapListener = listener
    }

    /**
     * Removes every object on the map, including specs already drawn for markers, traces and
     * events. Emptying trackEnds keeps showMarkers off removed placemarks.
     */
    override fun clearMarkers() {
        map?.mapObjects?.clear()
        trackEnds.clear()
    }

    /**
     * Drops only the listeners; the view and MapKit are handled by onDetach and onDestroyView.
     */
    override fun destroy() {
        mapReadyListener = null
        markerClickListener = null
        secondMarkerClickListener = null
        mapClickListener = null
        mapLongClickListener = null
        zoomChangeListener = null
        cameraChangeListener = null
        mapDragListener = null
        unitMarkerUpdateListener = null
        unitMarkerRemoveListener = null
        unitClickListener = null
        cameraIdleListener = null
        mapTapListener = null
    }
}
