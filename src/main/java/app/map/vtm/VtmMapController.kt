/*
 * Puts the app's map contract onto a VTM map view: camera moves, tile layers, markers, paths and
 * gesture callbacks. Map objects go through two stages: the create methods store a MarkerSpec or
 * PathSpec in the object's map-object fields, and the draw methods swap that for the MarkerItem or
 * PathLayer they add, which the move and remove methods then act on. The map, its view and the
 * single ItemizedLayer holding every marker exist only between onCreateView and onDestroyView;
 * many methods return early outside that span, while those using map!! or activity!! need it. Tile
 * layers go to the front of the layer list and paths just before the marker layer, so paths draw
 * over tiles and under markers. Every camera move passes through moveTo, which clamps the zoom.
 */
package app.map.vtm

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
import entities.UnitMarker
import geo.GeoPoint
import icons.EventStylesHelper
import map.MapType
import mapcontract.MapClickListener
import mapcontract.MapDragListener
import mapcontract.MapLongClickListener
import mapcontract.MarkerClickListener
import mapcontract.TileUrlTemplate
import mapcontract.UnitMarkerRemoveListener
import mapcontract.UnitMarkerUpdateListener
import mapcontract.ZoomChangeListener
import mapobjects.CameraPosition2
import mapobjects.EventMarker
import mapobjects.EventMarkerShapes
import mapobjects.GeoRect
import mapobjects.TrackMapEventMarker
import model.EventType
import org.oscim.android.MapView
import org.oscim.android.canvas.AndroidBitmap
import org.oscim.core.BoundingBox
import org.oscim.core.MapPosition
import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerItem
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.map.Map
import org.oscim.tiling.source.bitmap.BitmapTileSource
import trace.UnitTrace
import org.oscim.core.GeoPoint as VtmPoint

/**
 * Shows the map with VTM (used where Google maps are not available): the chosen layer's tiles, the
 * session's render layer, markers and paths. Like the other engines, the create methods build a
 * map object's description and the draw methods put it on the map.
 */
class VtmMapController : Controller(), MapDelegate {

    /** A marker not drawn yet. */
    private class MarkerSpec(val point: VtmPoint, var icon: Bitmap?, var visible: Boolean = true)

    /** A path not drawn yet. */
    private class PathSpec(val points: List<VtmPoint>, val color: Int, val width: Float)

    /** Reports taps and long taps on the map itself. */
    private inner class TapLayer(map: Map) : Layer(map), GestureListener {
        /**
         * The screen point is turned into latitude and longitude, and the zoom is truncated to a
         * whole level (13.7 gives 13). A tap goes to both the click and the tap listener; a long
         * press goes only to the long-click listener. Returning false does not mark the gesture as
         * handled.
         */
        override fun onGesture(gesture: Gesture, event: MotionEvent): Boolean {
            val point = mMap.viewport().fromScreenPoint(event.x, event.y)
            val zoom = mMap.mapPosition.zoom.toInt()
            when (gesture) {
                Gesture.TAP -> {
                    mapClickListener?.onMapClick(point.latitude, point.longitude, zoom)
                    mapTapListener?.onMapTap(point.latitude, point.longitude, zoom)
                }
                Gesture.LONG_PRESS -> mapLongClickListener?.onMapLongClick(point.latitude, point.longitude, zoom)
            }
            return false
        }
    }

    /**
     * Set in onCreateView and nulled in onDestroyView; methods that find them null do nothing.
     */
    private var mapView: MapView? = null
    private var map: Map? = null
    private var markerLayer: ItemizedLayer? = null
    private var baseLayer: BitmapTileLayer? = null
    private var renderLayer: BitmapTileLayer? = null
    /**
     * Each listener is set by its setter and cleared by destroy; a null listener means that report
     * is skipped.
     */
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
    private var showUnitNames = false
    private var showDriverNames = false
    /**
     * Null until setZoomLimits runs; clampZoom and the zoom getters read them.
     */
    private var minZoom: Int? = null
    private var maxZoom: Int? = null
    /**
     * Starts at -1, so the first ANIM_END at any other zoom reports a zoom change.
     */
    private var lastZoom = -1f
    /**
     * The markers drawn by drawTrackEnds, kept so the next call can remove them first.
     */
    private val trackEnds = mutableListOf<MarkerItem>()

    /**
     * Every MOVE_EVENT reports a drag start. ANIM_END reports a zoom change only when the zoom
     * differs from the last one seen, then always reports the camera change and idle. Example: an
     * animation from zoom 12 to 13 gives zoom-changed, camera-changed and idle, while a pan that
     * ends at 13 gives only the last two.
     */
    private val updateListener = Map.UpdateListener { event, position ->
        when (event) {
            Map.MOVE_EVENT -> mapDragListener?.onMapDragStarted()
            Map.ANIM_END -> {
                val zoom = position.zoom.toFloat()
                if (lastZoom != zoom) {
                    zoomChangeListener?.onZoomChanged()
                    lastZoom = zoom
                }
                cameraChangeListener?.onCameraChanged(position.latitude, position.longitude, zoom, position.bearing)
                cameraIdleListener?.onCameraIdle()
            }
        }
    }

    private val itemListener = object : ItemizedLayer.OnItemGestureListener<MarkerInterface> {
        override fun onItemSingleTapUp(index: Int, item: MarkerInterface): Boolean {
            // The uid is the tag that addMarker received: a unit marker's tag, an EventMarker, or
            // null for track ends.
            val tag = (item as? MarkerItem)?.uid
            markerClickListener?.onMarkerClick(tag)
            secondMarkerClickListener?.onMarkerClick(tag)
            // Without a cluster manager listening, a tapped unit goes straight to the unit listener.
            val unit = tag as? UnitMarker
            // Unit ids below zero are not reported as unit clicks.
            if (markerClickListener == null && unit != null && unit.unitId >= 0) {
                unitClickListener?.onUnitClick(unit.unitId, unit.name)
            }
            return true
        }

        override fun onItemLongPress(index: Int, item: MarkerInterface): Boolean = false
    }

    /**
     * Rotation and tilt are turned off here and are never turned back on, so the bearing stays
     * fixed for touch gestures. The tap layer and the marker layer are added once per view;
     * moveTo, addMarker and addPath rely on the map and marker layer stored here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = MapView(container.context)
        mapView = view
        val map = view.map()
        map.eventLayer.enableRotation(false)
        map.eventLayer.enableTilt(false)
        map.events.bind(updateListener)
        map.layers().add(TapLayer(map))
        // The layer has no default symbol, so addMarker gives every item its own symbol.
        val markers = ItemizedLayer(map, null as MarkerSymbol?)
        markers.setOnItemGestureListener(itemListener)
        map.layers().add(markers)
        markerLayer = markers
        this.map = map
        return view
    }

    /**
     * The ready callback runs on every attach, so it can run more than once for the same view.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        mapView?.onResume()
        // The VTM map can take layers and objects as soon as its view is attached.
        mapReadyListener?.onMapReady()
    }

    override fun onDetach(view: View) {
        mapView?.onPause()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // The listener is unbound before the view is destroyed, so no camera event arrives after
        // the map is gone.
        map?.events?.unbind(updateListener)
        mapView?.onDestroy()
        map = null
        mapView = null
        markerLayer = null
        super.onDestroyView(view)
    }

    private fun point(latitude: Double, longitude: Double) = VtmPoint(latitude, longitude)

    private fun points(positions: List<Position>) = positions.map { VtmPoint(it.latitude, it.longitude) }

    /**
     * The scale of 1.0 is only a starting value; setZoom replaces it with the clamped zoom. An
     * animated move takes 300 ms, otherwise the position is set at once.
     */
    private fun moveTo(latitude: Double, longitude: Double, zoom: Double, bearing: Float, animate: Boolean = false) {
        val map = map ?: return
        val position = MapPosition(latitude, longitude, 1.0).setZoom(clampZoom(zoom)).setBearing(bearing)
        if (animate) map.animator().animateTo(300L, position) else map.setMapPosition(position)
    }

    /**
     * The upper bound is maxZoom + 0.999, so fractional zooms within the top level stay allowed.
     * Example: with limits 3 and 18, zoom 19.5 becomes 18.999 and zoom 2 becomes 3.0. Without
     * limits the zoom is returned unchanged.
     */
    private fun clampZoom(zoom: Double): Double {
        var result = zoom
        minZoom?.let { result = result.coerceAtLeast(it.toDouble()) }
        maxZoom?.let { result = result.coerceAtMost(it + 0.999) }
        return result
    }

    /**
     * Returns null when there is no marker layer or the spec is hidden; callers that store the
     * result then hold null or keep the spec. The icon is centred on the point, and the layer is
     * refreshed after each single add.
     */
    private fun addMarker(spec: MarkerSpec, tag: Any?): MarkerItem? {
        val layer = markerLayer ?: return null
        if (!spec.visible) return null
        val item = MarkerItem(tag, "", "", spec.point)
        item.setMarker(MarkerSymbol(AndroidBitmap(spec.icon), MarkerSymbol.HotspotPlace.CENTER, false))
        layer.addItem(item)
        layer.update()
        return item
    }

    /**
     * Returns null without a map. When the marker layer is missing, indexOf gives -1 and the path
     * goes to index 0.
     */
    private fun addPath(spec: PathSpec): PathLayer? {
        val map = map ?: return null
        val path = PathLayer(map, spec.color, spec.width)
        path.setPoints(spec.points)
        // Paths lie under the markers.
        map.layers().add(map.layers().indexOf(markerLayer).coerceAtLeast(0), path)
        return path
    }

    /**
     * Only drawn objects are removed; specs, null and other types are ignored. The map is redrawn
     * in every case.
     */
    private fun remove(mapObject: Any?) {
        when (mapObject) {
            is MarkerItem -> markerLayer?.let { it.removeItem(mapObject); it.update() }
            is PathLayer -> map?.layers()?.remove(mapObject)
        }
        map?.updateMap(true)
    }

    private fun labelBitmap(text: String): Bitmap {
        // Needs an attached activity for its resources and colour.
        val activity = activity!!
        return ViewUtils.createLabelBitmap(text, activity.resources.displayMetrics.density, ViewUtils.getColor(activity, R.color.colorPrimary), -1)
    }

    /**
     * The tile scale is 1 when the default scale is asked for, otherwise the display density (2.0
     * on a density-2 screen gives scale 2), falling back to 1 without resources. The source's top
     * zoom comes from the layer type. Needs a map.
     */
    private fun tileLayer(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long, useDefaultScale: Boolean): BitmapTileLayer {
        val template = TileUrlTemplate(mapLayer)
        val scale = if (useDefaultScale) 1f else resources?.displayMetrics?.density ?: 1f
        val source = BitmapTileSource.builder()
            .url(template.resolveBaseUrl(baseUrl))
            .tilePath(template.build(sessionId, scale, hdpi))
            .zoomMax(TileUrlTemplate.maxZoom(mapLayer))
            .build()
        return BitmapTileLayer(map!!, source)
    }

    override fun zoomToDefault() {
        // A fixed position at zoom 4, moved without animation and clamped like any other move.
        moveTo(51.4934, 0.0098, 4.0, 0f)
    }

    override fun initMapLayer(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long, useDefaultScale: Boolean) {
        val map = map ?: return
        // The previous base layer is removed first, so only one base layer is ever on the map.
        baseLayer?.let { map.layers().remove(it) }
        // VTM shows tile layers only: Google's and Yandex's own maps fall back to the server's map.
        val layer = when (mapLayer) {
            MapType.OSM, MapType.JALBERIX_MAPS -> mapLayer
            else -> MapType.JALBERIX_MAPS
        }
        if (layer == MapType.OSM) {
            // A system property, so it sets the HTTP agent for the whole process; it is set only
            // when the OSM layer is chosen.
            System.setProperty("http.agent", "Android VTM/0.1.0 (" + System.getProperty("os.name") + " / " +
                System.getProperty("os.version") + " / " + System.getProperty("os.arch") + ")")
        }
        val tiles = tileLayer(layer, baseUrl, sessionId, hdpi, useDefaultScale)
        // Index 0 keeps the base tiles below every other layer added by this class.
        map.layers().add(0, tiles)
        baseLayer = tiles
        // Caps the viewport at the layer's top zoom; a later setZoomLimits replaces this.
        map.viewport().setMaxZoomLevel(TileUrlTemplate.maxZoom(layer))
        map.updateMap(true)
    }

    override fun setSessionTileLayer(baseUrl: String, sessionId: String) {
        val map = map ?: return
        renderLayer?.let { map.layers().remove(it) }
        // The render layer always uses default scale and hdpi 0, whatever the base layer used.
        val tiles = tileLayer(MapType.JALBERIX_RENDER, baseUrl, sessionId, 0L, true)
        // The render layer lies over the base map and under the objects.
        map.layers().add(if (baseLayer != null) 1 else 0, tiles)
        renderLayer = tiles
        map.updateMap(true)
    }

    override fun releaseTileOverlay() {
        renderLayer?.let { map?.layers()?.remove(it) }
        renderLayer = null
        map?.updateMap(true)
    }

    /**
     * Rebuilds the render layer only while one is shown, so a layer released by releaseTileOverlay
     * is not brought back.
     */
    override fun reloadTileLayer(baseUrl: String, sid: String) {
        if (renderLayer != null) setSessionTileLayer(baseUrl, sid)
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        // VTM's tile layers carry no traffic.
    }

    /**
     * Stored for clampZoom and the getters, and applied to the viewport so gestures obey them too;
     * a map created later does not receive them from here.
     */
    override fun setZoomLimits(minZoomLevel: Int, maxZoomLevel: Int) {
        minZoom = minZoomLevel
        maxZoom = maxZoomLevel
        map?.viewport()?.setMinZoomLevel(minZoomLevel)
        map?.viewport()?.setMaxZoomLevel(maxZoomLevel)
    }

    /**
     * 0 when there is no map.
     */
    override fun getCurrentZoom(): Float = map?.mapPosition?.zoom?.toFloat() ?: 0f

    /**
     * A limit set by setZoomLimits wins; without one the viewport's limit is read, which needs a
     * map.
     */
    override fun getMaxZoomLevel(): Float = maxZoom?.toFloat() ?: map!!.viewport().maxZoomLevel.toFloat()

    override fun getMinZoomLevel(): Float = minZoom?.toFloat() ?: map!!.viewport().minZoomLevel.toFloat()

    /**
     * One level up, animated and clamped: at zoom 18 with a maximum of 18 the target is 18.999.
     */
    override fun zoomIn() {
        val position = map?.mapPosition ?: return
        moveTo(position.latitude, position.longitude, position.zoom + 1, position.bearing, true)
    }

    override fun zoomOut() {
        val position = map?.mapPosition ?: return
        moveTo(position.latitude, position.longitude, position.zoom - 1, position.bearing, true)
    }

    override fun setBearing(bearing: Float) {
        val position = map?.mapPosition ?: return
        moveTo(position.latitude, position.longitude, position.zoom, bearing, true)
    }

    override fun getCameraPosition(): CameraPosition2 {
        // A default CameraPosition2 is returned when there is no map.
        val position = map?.mapPosition ?: return CameraPosition2()
        return CameraPosition2(position.latitude, position.longitude, position.zoom.toFloat(), position.bearing)
    }

    override fun onCameraChanged(mapCameraPosition: CameraPosition2) {
        moveTo(mapCameraPosition.latitude, mapCameraPosition.longitude, mapCameraPosition.zoom.toDouble(), mapCameraPosition.bearing, true)
    }

    /**
     * The south-west corner is the view's bottom-left pixel and the north-east its top-right one;
     * this matches the view's corners because rotation is off. Needs a map.
     */
    override fun getVisibleRegion(): GeoRect {
        val map = map!!
        val southWest = map.viewport().fromScreenPoint(0f, map.height.toFloat())
        val northEast = map.viewport().fromScreenPoint(map.width.toFloat(), 0f)
        return GeoRect(GeoPoint(southWest.latitude, southWest.longitude), GeoPoint(northEast.latitude, northEast.longitude))
    }

    override fun toScreenLocation(latitude: Double, longitude: Double): android.graphics.Point {
        // The out point is filled by toScreenPoint and converted by truncating to whole pixels.
        val out = org.oscim.core.Point()
        // The point from the view's top left, as the other engines give it (not from its centre).
        map!!.viewport().toScreenPoint(point(latitude, longitude), false, out)
        return android.graphics.Point(out.x.toInt(), out.y.toInt())
    }

    override fun fromScreenLocation(x: Float, y: Float): GeoPoint? {
        // Null when there is no map.
        val world = map?.viewport()?.fromScreenPoint(x, y) ?: return null
        return GeoPoint(world.latitude, world.longitude)
    }

    /**
     * The padding is taken from both sides of each axis: a 1080-pixel-wide map with padding 40
     * fits the box into 1000 pixels. The bearing is reset to 0 and the move is animated.
     */
    override fun fitBounds(geoRect: GeoRect, padding: Int) {
        val map = map ?: return
        val box = BoundingBox(geoRect.southWest.latitude, geoRect.southWest.longitude, geoRect.northEast.latitude, geoRect.northEast.longitude)
        val position = map.mapPosition
        position.setByBoundingBox(box, map.width - 2 * padding, map.height - 2 * padding)
        moveTo(position.latitude, position.longitude, position.zoom, 0f, true)
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, keepCamera: Boolean) {
        // VTM centres the map in its view; the padding is left to the view's layout.
        mapView?.setPadding(left, top, right, bottom)
    }

    /**
     * Only moving and zooming are switched; rotation and tilt stay off from onCreateView.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        val map = map ?: return
        map.eventLayer.enableMove(enabled)
        map.eventLayer.enableZoom(enabled)
    }

    /**
     * Only specs are built here, nothing is drawn. The name and driver labels are made now even
     * while names are switched off, all at the unit's point.
     */
    override fun createUnitMarker(unit: UnitModel, selected: Boolean): UnitMarker {
        val marker = UnitMarker.fromUnit(unit)
        marker.isSelected = selected
        marker.mapObject = MarkerSpec(point(marker.latitude, marker.longitude), null)
        marker.nameMapObject = MarkerSpec(point(marker.latitude, marker.longitude), labelBitmap(marker.name))
        val drivers = marker.drivers
        if (!drivers.isNullOrEmpty()) {
            // One driver shows the name, more show how many there are.
            val label = if (drivers.size == 1) drivers[0] else drivers.size.toString() + " " + activity!!.getString(R.string.map_drivers)
            marker.driversMapObject = MarkerSpec(point(marker.latitude, marker.longitude), labelBitmap(label))
        }
        return marker
    }

    override fun createUnitPointMarker(latitude: Double, longitude: Double): UnitMarker {
        val marker = UnitMarker.create(latitude, longitude)
        marker.mapObject = MarkerSpec(point(latitude, longitude), null)
        return marker
    }

    /**
     * A marker whose mapObject is already drawn is skipped by the cast below. The label flags are
     * read only here, so switching names on or off affects markers drawn afterwards.
     */
    override fun drawUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        // Only undrawn markers are added; labels only while they are switched on.
        val spec = unitMarker.mapObject as? MarkerSpec ?: return
        spec.icon = bitmapDescriptor
        // When addMarker returns null, mapObject becomes null and a later draw call stops at the
        // cast.
        unitMarker.mapObject = addMarker(spec, unitMarker.tag)
        (unitMarker.nameMapObject as? MarkerSpec)?.takeIf { showUnitNames }?.let {
            unitMarker.nameMapObject = addMarker(it, unitMarker.tag)
        }
        (unitMarker.driversMapObject as? MarkerSpec)?.takeIf { showDriverNames }?.let {
            unitMarker.driversMapObject = addMarker(it, unitMarker.tag)
        }
        unitMarkerUpdateListener?.onUnitMarkerUpdated(unitMarker)
    }

    /**
     * Only drawn markers move. The unit's stored coordinates are updated only when its main marker
     * is drawn, while drawn labels follow the target regardless; one layer update covers all
     * three.
     */
    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        val target = point(position.first, position.second)
        (unitMarkerFrom.mapObject as? MarkerItem)?.let {
            it.geoPoint = target
            unitMarkerFrom.latitude = position.first
            unitMarkerFrom.longitude = position.second
            unitMarkerUpdateListener?.onUnitMarkerUpdated(unitMarkerFrom)
        }
        (unitMarkerFrom.nameMapObject as? MarkerItem)?.geoPoint = target
        (unitMarkerFrom.driversMapObject as? MarkerItem)?.geoPoint = target
        markerLayer?.update()
    }

    override fun removeUnitMarker(unitMarker: UnitMarker) {
        // Specs and nulls are ignored by remove, and the remove listener is told in every case.
        remove(unitMarker.mapObject)
        remove(unitMarker.nameMapObject)
        remove(unitMarker.driversMapObject)
        unitMarkerRemoveListener?.onUnitMarkerRemoved(unitMarker)
    }

    override fun centerOnUnit(unitMarker: UnitMarker, zoomIn: Boolean) {
        val position = map?.mapPosition ?: return
        // Jumps without animation, keeping the bearing; zoom 16 when zooming in, else the current
        // zoom.
        moveTo(unitMarker.latitude, unitMarker.longitude, if (zoomIn) 16.0 else position.zoom, position.bearing)
    }

    override fun moveCameraToMarker(marker: UnitMarker, selectMarker: Boolean) {
        val position = map?.mapPosition ?: return
        // Same move as centerOnUnit, with selection choosing the zoom of 16.
        moveTo(marker.latitude, marker.longitude, if (selectMarker) 16.0 else position.zoom, position.bearing)
    }

    /**
     * The box spans the lowest and highest latitude and longitude of all markers, padded by the
     * center_on_map_padding dimension on each side; the move is animated with bearing 0.
     */
    override fun fitUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty()) return
        val map = map ?: return
        val box = BoundingBox(
            unitMarkers.minOf { it.latitude }, unitMarkers.minOf { it.longitude },
            unitMarkers.maxOf { it.latitude }, unitMarkers.maxOf { it.longitude }
        )
        val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        val position = map.mapPosition
        position.setByBoundingBox(box, map.width - 2 * padding, map.height - 2 * padding)
        // A single unit gives bounds of no size; the zoom stops at 16 as on the Google map.
        moveTo(position.latitude, position.longitude, position.zoom.coerceAtMost(16.0), 0f, true)
    }

    override fun showMarkers() {
        // Track ends are put on the map when drawn; nothing is kept hidden here.
        map?.updateMap(true)
    }

    /**
     * Only stores the flag that drawUnitMarker reads.
     */
    override fun setUnitNamesEnabled(enabled: Boolean) {
        showUnitNames = enabled
    }

    override fun setDriverNamesEnabled(enabled: Boolean) {
        showDriverNames = enabled
    }

    /**
     * Unlike unit markers, this one is drawn at once; without a marker layer its mapObject is
     * null.
     */
    override fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap?): UnitMarker {
        val marker = UnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "", null)
        marker.mapObject = addMarker(MarkerSpec(point(marker.latitude, marker.longitude), myLocationBitmap), marker.tag)
        return marker
    }

    /**
     * The stored coordinates always change; the marker on the map moves only when it was drawn.
     */
    override fun updateMyLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        (myLocationMarker.mapObject as? MarkerItem)?.geoPoint = point(currentLocation.latitude, currentLocation.longitude)
        markerLayer?.update()
        return myLocationMarker
    }

    /**
     * Trip, total and speeding events become a start marker, a finish marker and a 3-pixel path
     * along the whole track, which must not be empty; speeding tracks use the critical colour.
     * Every other event is a single icon at its from position, which must have both coordinates.
     */
    override fun createEventMarker(event: UnitEvent): EventMarker {
        val activity = activity!!
        val type = EventType.fromType(event.type)
        return if (type == EventType.TRIP || type == EventType.TOTAL || type == EventType.SPEEDING) {
            val speeding = type == EventType.SPEEDING
            val start = event.track.first()
            val finish = event.track.last()
            // Speeding tracks start with their ends hidden.
            val startSpec = MarkerSpec(point(start.latitude, start.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_start), !speeding)
            val finishSpec = MarkerSpec(point(finish.latitude, finish.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_finish), !speeding)
            val color = ContextCompat.getColor(activity, if (speeding) R.color.background_critical else R.color.event_track)
            val track = PathSpec(points(event.track), color, ViewUtils.toPixels(3f))
            EventMarker(EventMarkerShapes(startSpec, finishSpec, track)).also { it.tag = event }
        } else {
            var latitude = event.from!!.latitude!!
            var longitude = event.from!!.longitude!!
            // Theft and fueling events are drawn at their own coordinates when known.
            if ((type == EventType.THEFT || type == EventType.FUELING) && event.latDiff != null && event.lonDiff != null) {
                latitude = event.latDiff!!
                longitude = event.lonDiff!!
            }
            EventMarker(EventMarkerShapes(MarkerSpec(point(latitude, longitude), EventStylesHelper.getIcon(activity, event))))
                .also { it.tag = event }
        }
    }

    /**
     * The outline is added before the track, and each path goes in just before the marker layer,
     * so the track lies over its outline. A hidden end marker keeps its spec, so
     * centerOnEventMarker can still read its point.
     */
    override fun drawEventMarker(eventMarker: EventMarker) {
        val shapes = eventMarker.parts
        (shapes.track as? PathSpec)?.let { spec ->
            // A white path twice as wide is drawn beneath the track as its outline.
            shapes.trackOutline = addPath(PathSpec(spec.points, ContextCompat.getColor(activity!!, R.color.white), ViewUtils.toPixels(6f)))
            shapes.track = addPath(spec)
        }
        (shapes.marker as? MarkerSpec)?.let { shapes.marker = addMarker(it, eventMarker) ?: it }
        (shapes.endMarker as? MarkerSpec)?.let { shapes.endMarker = addMarker(it, eventMarker) ?: it }
    }

    override fun removeEventMarker(eventMarker: EventMarker) {
        val shapes = eventMarker.parts
        // Specs that were never drawn are ignored, so removing a partly drawn event is allowed.
        remove(shapes.marker)
        remove(shapes.endMarker)
        remove(shapes.track)
        remove(shapes.trackOutline)
    }

    override fun centerOnEventMarker(eventMarker: EventMarker) {
        // The start and end points come from the drawn item or, when hidden, from its spec; with
        // no start nothing moves.
        val start = (eventMarker.parts.marker as? MarkerItem)?.geoPoint ?: (eventMarker.parts.marker as? MarkerSpec)?.point ?: return
        val end = (eventMarker.parts.endMarker as? MarkerItem)?.geoPoint ?: (eventMarker.parts.endMarker as? MarkerSpec)?.point
        if (end == null) {
            moveTo(start.latitude, start.longitude, 16.0, 0f, true)
            return
        }
        // Track points are added only when the track was drawn. The box fits the full map size
        // with no padding, and the zoom is capped at 16.
        val all = listOf(start, end) + ((eventMarker.parts.track as? PathLayer)?.points ?: emptyList())
        val map = map ?: return
        val box = BoundingBox(all.minOf { it.latitude }, all.minOf { it.longitude }, all.maxOf { it.latitude }, all.maxOf { it.longitude })
        val position = map.mapPosition
        position.setByBoundingBox(box, map.width, map.height)
        moveTo(position.latitude, position.longitude, position.zoom.coerceAtMost(16.0), 0f, true)
    }

    override fun createTrackEventMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val marker = TrackMapEventMarker.fromEvent(unitEvent)
        // Only a spec; nothing is drawn until drawTrackEventMarker.
        marker.mapObject = MarkerSpec(point(marker.latitude, marker.longitude), null)
        return marker
    }

    override fun createTrackPointMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        val marker = TrackMapEventMarker.create(latitude, longitude)
        marker.mapObject = MarkerSpec(point(latitude, longitude), null)
        return marker
    }

    override fun drawTrackEventMarker(trackMapEventMarker: TrackMapEventMarker, bitmapDescriptor: Bitmap) {
        // A fresh spec is built from the marker's coordinates; the stored spec is not read.
        val spec = MarkerSpec(point(trackMapEventMarker.latitude, trackMapEventMarker.longitude), bitmapDescriptor)
        trackMapEventMarker.mapObject = addMarker(spec, trackMapEventMarker.tag)
    }

    override fun removeTrackEventMarker(trackMapEventMarker: TrackMapEventMarker) {
        remove(trackMapEventMarker.mapObject)
    }

    override fun focusTrackEventMarker(eventMarker: TrackMapEventMarker) {
        val position = map?.mapPosition ?: return
        // Keeps the current zoom and bearing, animated.
        moveTo(eventMarker.latitude, eventMarker.longitude, position.zoom, position.bearing, true)
    }

    /**
     * The previous ends are removed first. A single point gets one start-stop icon at the start
     * point; otherwise start and finish icons are drawn. Their uid is null, so a tap reports a
     * null tag.
     */
    override fun drawTrackEnds(startPoint: GeoPoint, endPoint: GeoPoint, singlePoint: Boolean) {
        val activity = activity!!
        trackEnds.forEach { remove(it) }
        trackEnds.clear()
        if (singlePoint) {
            addMarker(MarkerSpec(point(startPoint.latitude, startPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_track_start_stop)), null)
                ?.let { trackEnds.add(it) }
            return
        }
        addMarker(MarkerSpec(point(startPoint.latitude, startPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_start)), null)
            ?.let { trackEnds.add(it) }
        addMarker(MarkerSpec(point(endPoint.latitude, endPoint.longitude), ViewUtils.getBitmap(activity, R.drawable.ic_route_finish)), null)
            ?.let { trackEnds.add(it) }
    }

    /**
     * Each segment gets a 6-pixel outline and then a 3-pixel line over it. Alpha falls by 17 per
     * segment and never goes below 0: 255, 238, 221, and from the sixteenth segment on it is 0.
     * mapObject is set only when at least one path was added.
     */
    override fun drawUnitTrace(unitTrace: UnitTrace, lineColor: Int, outlineColor: Int) {
        val position = map?.mapPosition ?: return
        // Below zoom 13 nothing is drawn.
        if (position.zoom < 13.0) return
        val paths = mutableListOf<PathLayer>()
        // Each following segment is drawn more transparent, down to invisible.
        var alpha = 255
        for (segment in unitTrace.segments.values) {
            val path = segment.map { point(it.latitude, it.longitude) }
            addPath(PathSpec(path, ColorUtils.setAlphaComponent(outlineColor, alpha), ViewUtils.toPixels(6f)))?.let { paths.add(it) }
            addPath(PathSpec(path, ColorUtils.setAlphaComponent(lineColor, alpha), ViewUtils.toPixels(3f)))?.let { paths.add(it) }
            alpha = (alpha - 17).coerceAtLeast(0)
        }
        if (paths.isNotEmpty()) unitTrace.mapObject = paths
    }

    override fun removeUnitTrace(unitTrace: UnitTrace) {
        (unitTrace.mapObject as? List<*>)?.forEach { remove(it) }
    }

    override fun getMapReadyListener(): MapCallbacks? = mapReadyListener

    /**
     * Each setter replaces the one stored listener; passing null turns that report off.
     */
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

    override fun clearMarkers() {
        // Removes every marker item (units, labels, events, track ends, own location) and every
        // path layer; tile layers and the tap layer stay.
        markerLayer?.removeAllItems()
        markerLayer?.update()
        // filterIsInstance copies the matching layers into a new list first, so removing from
        // layers() does not disturb this loop.
        map?.layers()?.filterIsInstance<PathLayer>()?.forEach { map?.layers()?.remove(it) }
        trackEnds.clear()
        map?.updateMap(true)
    }

    override fun destroy() {
        // Only the listeners are dropped here; the map and its view are released in onDestroyView.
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
