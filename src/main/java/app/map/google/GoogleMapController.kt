package app.map.google

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import br.rastreasul.rastreasul.R
import cache.TileDiskCache
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import com.google.android.gms.maps.model.VisibleRegion
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import icons.EventStylesHelper
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import map.MapType
import app.tracking.CameraChangeListener
import app.tracking.CameraIdleListener
import app.tracking.MapTapListener
import app.tracking.UnitClickListener
import mapcontract.MapClickListener
import app.tracking.MapDelegate
import mapcontract.MapDragListener
import mapcontract.MapLongClickListener
import app.tracking.MapCallbacks as MapReadyListener
import mapcontract.MarkerClickListener
import mapcontract.TileUrlTemplate
import mapcontract.UnitMarkerRemoveListener
import mapcontract.UnitMarkerUpdateListener
import mapcontract.ZoomChangeListener
import mapobjects.CameraPosition2
import mapobjects.EventMarker
import mapobjects.EventMarkerShapes
import model.EventType
import geo.GeoPoint
import mapobjects.GeoRect
import mapobjects.TrackMapEventMarker
import entities.UnitMarker
import trace.UnitTrace
import app.model.UnitModel
import app.utils.ViewUtils

/**
 * Each listener slot below is set through its own setter, read when the map or a marker operation
 * reports an event, and cleared by destroy.
 */
class GoogleMapController : Controller(), MapDelegate {
    private var mapReadyListener: MapReadyListener? = null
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
     * showUnitNames and showDriverNames are read only when drawUnitMarker adds labels. Toggling
     * them affects units drawn afterwards, not labels already on the map.
     */
    private var showUnitNames: Boolean = false
    private var showDriverNames: Boolean = false
    /**
     * Becomes true only after the map-ready listener has returned, and is reported in the
     * exception message built by createUnitMarker.
     */
    private var mapReady: Boolean = false
    private var gesturesEnabled: Boolean = true
    private var googleMap: GoogleMap? = null
    private var mapView: MapView? = null
    /**
     * Starts at -1, a zoom the map never reports, so the first camera-idle event always counts as
     * a zoom change.
     */
    private var lastZoom: Float = -1.0f
    private var trafficEnabled: Boolean = false
    /**
     * Deferred that builds the shared tile provider off the main thread; layerJob awaits it before
     * touching overlays. Other code can read it, but only this class assigns it.
     */
    var tileProviderJob: Deferred<Unit>? = null
        private set
    private var layerJob: Job? = null
    /**
     * Holds Markers added by drawUnitMarker, which focusTrackEventMarker hides and showMarkers
     * shows again; clearMarkers nulls it because clear() removes those markers from the map.
     */
    private var unitMapMarkers: MutableList<Marker>? = null
    /**
     * Track end markers from drawTrackEnds, hidden and shown together with unitMapMarkers.
     */
    private var startMarker: Marker? = null
    private var finishMarker: Marker? = null
    /**
     * Size limit passed to TileDiskCache.open when the shared tile cache is first opened.
     */
    private val diskCacheSize: Long = 104857600L

    /**
     * Called before a new layer is built, when the activity pauses and on destroy. A
     * tileProviderJob cancelled before it takes the lock fails its isActive check. A cancelled
     * Deferred makes layerJob's await throw, so neither half of an abandoned layer change reaches
     * the map.
     */
    private fun cancelJobs() {
        val tileJob = this.tileProviderJob
        if (tileJob != null && tileJob.isActive) {
            this.tileProviderJob?.cancel()
        }
        val overlayJob = this.layerJob
        if (overlayJob != null && overlayJob.isActive) {
            this.layerJob?.cancel()
        }
    }

    /**
     * Builds a single-icon marker for events other than trips, totals and speeding, with the icon
     * chosen by EventStylesHelper for this event. event.from and both of its coordinates must be
     * non-null, otherwise the !! operators throw NullPointerException. Only one options object is
     * passed to EventMarkerShapes, so drawEventMarker adds a single Marker.
     */
    private fun createPointEventMarker(event: UnitEvent): EventMarker {
        val from: Point = event.from!!
        var latitude: Double = from.latitude!!
        val from1: Point = event.from!!
        var longitude: Double = from1.longitude!!
        // Theft and fueling events are drawn at their own coordinates when known
        if ((EventType.fromType(event.type) == EventType.THEFT || EventType.fromType(event.type) == EventType.FUELING)
            && event.latDiff != null && event.lonDiff != null
        ) {
            // Both diff values must be present; if either is null the marker stays at the from
            // point.
            latitude = event.latDiff!!
            longitude = event.lonDiff!!
        }
        val options: MarkerOptions = MarkerOptions().position(LatLng(latitude, longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(EventStylesHelper.getIcon(this.activity!!, event)))
        return EventMarker(EventMarkerShapes(options))
    }

    /**
     * Speeding events draw their track in the critical colour at z-index 28, above trip tracks at
     * 27, with start and finish pins built hidden. trackEvent.track needs at least one position,
     * because first() and last() throw NoSuchElementException on an empty list. A one-point track
     * puts both pins on the same spot.
     */
    private fun createSpeedingEventMarker(event: UnitEvent, trackEvent: UnitEvent): EventMarker {
        val start: Position = trackEvent.track.first()
        val finish: Position = trackEvent.track.last()
        val startOptions: MarkerOptions = MarkerOptions().position(LatLng(start.latitude, start.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        // drawEventMarker adds these options unchanged, so the resulting start and finish markers
        // start out hidden.
        startOptions.visible(false)
        val finishOptions: MarkerOptions = MarkerOptions().position(LatLng(finish.latitude, finish.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)
        finishOptions.visible(false)
        // The width of 3 goes through ViewUtils.toPixels, and drawEventMarker later adds a 6-wide
        // white copy beneath it at z-index 26.
        val track: PolylineOptions = PolylineOptions()
            .color(ContextCompat.getColor(this.activity!!, R.color.background_critical))
            .width(ViewUtils.toPixels(3.0f))
            .zIndex(28.0f)
            .geodesic(true)
            .addAll(this.toLatLngs(trackEvent.track))
        return EventMarker(EventMarkerShapes(startOptions, finishOptions, track))
    }

    /**
     * Renders the text into a label bitmap and wraps it in marker options at the given anchor. The
     * outline is -1, opaque white as an Android colour int, except in night mode on the normal
     * (1), satellite (2) and hybrid (4) map types, which get a dark outline; terrain (3) and no
     * base map (0) stay white. Selected labels sit at z-index 27, others at 26. activity!! throws
     * when the controller is not attached.
     */
    private fun createLabelOptions(
        text: String,
        latitude: Double,
        longitude: Double,
        selected: Boolean,
        anchorU: Float,
        anchorV: Float
    ): MarkerOptions {
        val context: Context = this.activity!!
        val outlineColor: Int
        // Night mode uses a dark outline on the normal, hybrid and satellite map types
        if ((context.resources.configuration.uiMode and 0x30) == 32) {
            outlineColor = if (this.googleMap?.mapType == 1 || this.googleMap?.mapType == 4 || this.googleMap?.mapType == 2) {
                ViewUtils.getColor(this.activity!!, R.color.unit_name_dark_outline)
            } else {
                -1
            }
        } else {
            outlineColor = -1
        }
        val density: Float = this.activity!!.resources.displayMetrics.density
        val descriptor = BitmapDescriptorFactory.fromBitmap(
            ViewUtils.createLabelBitmap(text, density, ViewUtils.getColor(this.activity!!, R.color.colorPrimary), outlineColor)
        )
        return MarkerOptions().position(LatLng(latitude, longitude))
            .anchor(anchorU, anchorV)
            .zIndex(if (selected) 27.0f else 26.0f)
            .icon(descriptor)
    }

    /**
     * Trip and total events get visible start and finish pins anchored at (0.5, 0.9), near the
     * bottom centre of the icon, and the whole track at z-index 27. As with speeding markers, an
     * empty track makes first() throw.
     */
    private fun createTripEventMarker(event: UnitEvent): EventMarker {
        val start: Position = event.track.first()
        val finish: Position = event.track.last()
        val startOptions: MarkerOptions = MarkerOptions().position(LatLng(start.latitude, start.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        val finishOptions: MarkerOptions = MarkerOptions().position(LatLng(finish.latitude, finish.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)
        val track: PolylineOptions = PolylineOptions()
            .color(ContextCompat.getColor(this.activity!!, R.color.event_track))
            .width(ViewUtils.toPixels(3.0f))
            .zIndex(27.0f)
            .geodesic(true)
            .addAll(this.toLatLngs(event.track))
        return EventMarker(EventMarkerShapes(startOptions, finishOptions, track))
    }

    /**
     * Chooses tile size and scale for a TileLayer. With resources available and useDefaultScale
     * false, the size is 256 times the display density: at density 2.75, (256 * 2.75).toInt()
     * gives 704-pixel tiles and a template scale of 2.75. Otherwise tiles are 256 pixels at scale
     * 1.0.
     */
    private fun createTileLayer(
        mapLayer: MapType,
        baseUrl: String,
        sid: String = "",
        hdpi: Long = 0L,
        useDefaultScale: Boolean = false
    ): TileProvider {
        val tileLayer: TileLayer
        if (this.resources != null && !useDefaultScale) {
            val density: Float = this.resources!!.displayMetrics.density
            tileLayer = TileLayer(mapLayer, (256 * density).toInt(), density, baseUrl, sid, hdpi)
        } else {
            tileLayer = TileLayer(mapLayer, 256, 1.0f, baseUrl, sid, hdpi)
        }
        return tileLayer
    }

    /**
     * Runs inside tileProviderJob while holding the companion lock. It replaces the shared
     * tileProvider with a fresh TileLayer, opens the disk cache if none is open, and, when a cache
     * exists, wraps the provider in CachingTileProvider keyed by the layer name. When the cache
     * cannot be opened, tileCache stays null, the unwrapped provider is used and the next layer
     * build tries to open it again.
     */
    private fun initMapLayerAsync(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long) {
        tileProvider = this.createTileLayer(mapLayer, baseUrl, sessionId, hdpi)
        if (tileCache == null) {
            val context: Context = this.activity!!
            val applicationContext: Context = context.applicationContext
            tileCache = this.openDiskCache(applicationContext)
        }
        if (tileCache != null) {
            tileProvider = CachingTileProvider(mapLayer.name, tileProvider!!, tileCache!!)
        }
    }

    /**
     * Resumes the MapView and requests the GoogleMap; onMapAvailable runs later on the main thread
     * once the map is ready.
     */
    private fun onMapViewReady(view: View) {
        this.mapView?.onResume()
        this.mapView?.getMapAsync { map ->
            this.onMapAvailable(map)
        }
    }

    /**
     * Registers the camera, marker, click and long-click listeners and switches off rotate and
     * tilt gestures. It loads the raw style in night mode and clears the style otherwise; a
     * missing style resource is only printed, so the map still becomes ready. googleMap is stored
     * before the ready listener runs so the listener can already draw, and mapReady turns true
     * only afterwards.
     */
    private fun onMapAvailable(map: GoogleMap) {
        map.setOnCameraIdleListener { this.onCameraIdle(map) }
        map.setOnMarkerClickListener { marker -> this.onMarkerClick(marker) }
        map.setOnMapClickListener { latLng -> this.onMapClick(latLng) }
        map.setOnMapLongClickListener { latLng -> this.onMapLongClick(latLng) }
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isTiltGesturesEnabled = false
        map.setOnCameraMoveStartedListener { reason -> this.onCameraMoveStarted(reason) }
        try {
            val context: Context = this.activity!!
            val style: MapStyleOptions?
            // Dark map style in night mode
            if ((context.resources.configuration.uiMode and 0x30) == 32) {
                style = MapStyleOptions.loadRawResourceStyle(this.activity!!, R.raw.style_json)
            } else {
                style = null
            }
            map.setMapStyle(style)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        this.googleMap = map
        this.getMapReadyListener()?.onMapReady()
        this.mapReady = true
    }

    /**
     * Calls the zoom listener only when the zoom differs from the previous idle value. Each idle
     * event still reports target, zoom and bearing to the camera listener and signals the idle
     * listener. Example: idling at zoom 12 and then after a pan at the same zoom gives one zoom
     * change, not two.
     */
    private fun onCameraIdle(map: GoogleMap) {
        val position: CameraPosition = map.cameraPosition
        if (this.lastZoom != position.zoom) {
            this.getZoomChangeListener()?.onZoomChanged()
            this.lastZoom = position.zoom
        }
        val listener: CameraChangeListener? = this.getCameraChangeListener()
        if (listener != null) {
            val target: LatLng = position.target
            listener.onCameraChanged(target.latitude, target.longitude, position.zoom, position.bearing)
        }
        this.cameraIdleListener?.onCameraIdle()
    }

    /**
     * Hands the marker tag to both marker listeners: drawEventMarker tags with the EventMarker,
     * while unit and track markers carry their model's tag. Returning true consumes the click, so
     * the map skips its default marker handling such as opening an info window.
     */
    private fun onMarkerClick(marker: Marker): Boolean {
        this.getMarkerClickListener()?.onMarkerClick(marker.tag)
        this.getSecondMarkerClickListener()?.onMarkerClick(marker.tag)
        // Without a cluster manager listening, a tapped unit goes straight to the unit listener.
        val unit = marker.tag as? UnitMarker
        // Negative unit ids are never forwarded; createMyLocationMarker builds its UnitMarker with
        // id -1.
        if (this.getMarkerClickListener() == null && unit != null && unit.unitId >= 0) {
            this.unitClickListener?.onUnitClick(unit.unitId, unit.name)
        }
        return true
    }

    /**
     * The zoom is truncated to an int, so a tap at zoom 14.8 reports 14, and 0 is reported when
     * there is no map. The click listener and the tap listener receive the same three values.
     */
    private fun onMapClick(latLng: LatLng) {
        val zoom: Int = this.googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        this.getMapClickListener()?.onMapClick(latLng.latitude, latLng.longitude, zoom)
        this.mapTapListener?.onMapTap(latLng.latitude, latLng.longitude, zoom)
    }

    /**
     * Uses the same truncated zoom as onMapClick, delivered only to the long-click listener.
     */
    private fun onMapLongClick(latLng: LatLng) {
        val zoom: Int = this.googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        this.getMapLongClickListener()?.onMapLongClick(latLng.latitude, latLng.longitude, zoom)
    }

    private fun onCameraMoveStarted(reason: Int) {
        // Reason 1: the camera was moved by a user gesture
        if (reason == 1) {
            this.getMapDragListener()?.onMapDragStarted()
        }
    }

    /**
     * Keeps the input order, which becomes the drawing order of the polyline.
     */
    private fun toLatLngs(positions: List<Position>): List<LatLng> {
        return positions.map { position -> LatLng(position.latitude, position.longitude) }
    }

    /**
     * Zooms first, then recentres. newLatLng keeps the zoom just set, so the result is zoom 4 at
     * the fixed point.
     */
    override fun zoomToDefault() {
        this.googleMap?.moveCamera(CameraUpdateFactory.zoomTo(4.0f))
        this.googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(51.4934, 0.0098)))
    }

    /**
     * Maps the layer to a Google map type: the four Google layers go to 1 to 4 and every
     * tile-based layer to 0, no base map. The rebuild runs when there is no map yet, when the type
     * changes, or when the current type is 0, so tile layers are always rebuilt and a repeated
     * Google layer is not. Example: GOOGLE_MAPS then GOOGLE_MAPS_SATELLITE goes from 1 to 2 and
     * rebuilds, while GOOGLE_MAPS twice compares 1 with 1 and skips. clear() runs in both cases
     * and removes every marker, polyline and overlay.
     */
    override fun initMapLayer(mapLayer: MapType, baseUrl: String, sessionId: String, hdpi: Long, useDefaultScale: Boolean) {
        val currentMapType: Int? = this.googleMap?.mapType
        val mapType: Int = when (mapLayer) {
            MapType.GOOGLE_MAPS_HYBRID -> 4
            MapType.GOOGLE_MAPS_SATELLITE -> 2
            MapType.GOOGLE_MAPS_TERRAIN -> 3
            MapType.GOOGLE_MAPS -> 1
            else -> 0
        }
        this.googleMap?.clear()
        if (currentMapType == null || currentMapType != mapType || currentMapType == 0) {
            if (mapLayer == MapType.OSM) {
                // For OSM the JVM-wide http.agent property is built from the OS name, version and
                // architecture, so URL connections opened afterwards in this process send that
                // user agent.
                val system: String = "(" + System.getProperty("os.name") + " / " + System.getProperty("os.version") + " / " +
                    System.getProperty("os.arch") + ")"
                System.setProperty("http.agent", "Android VTM/0.1.0 " + system)
            }
            this.cancelJobs()
            // Tile provider construction and opening the disk cache run on the IO dispatcher.
            this.tileProviderJob = GlobalScope.async(Dispatchers.IO) {
                // One layer init at a time; a cancelled one leaves the shared provider alone.
                synchronized(GoogleMapController) {
                    // The lock object GoogleMapController is the companion object, so it is shared
                    // by every instance, like the fields it guards. isActive is checked after the
                    // lock is taken, so a job cancelled while waiting for it does nothing.
                    if (isActive) {
                        this@GoogleMapController.initMapLayerAsync(mapLayer, baseUrl, sessionId, hdpi)
                    }
                }
            }
            // Runs on the main thread because overlay and map-type changes must be made there. If
            // tileProviderJob was cancelled, await throws CancellationException outside the try
            // and this job ends before changing anything.
            this.layerJob = GlobalScope.launch(Dispatchers.Main) {
                // Overlays can only be added once the tile provider is ready
                this@GoogleMapController.tileProviderJob?.await()
                try {
                    // The old overlays are removed first, so switching between tile layers does
                    // not leave the previous provider's overlay in place.
                    if (tileOverlay != null) {
                        tileOverlay?.remove()
                        tileOverlay = null
                    }
                    if (baseTileOverlay != null) {
                        baseTileOverlay?.remove()
                        baseTileOverlay = null
                    }
                    // The stored traffic setting is reapplied for Google layers. The else branch
                    // turns traffic off on the map for tile layers without changing the stored
                    // value.
                    this@GoogleMapController.googleMap?.isTrafficEnabled = this@GoogleMapController.trafficEnabled
                    when (mapLayer) {
                        MapType.GOOGLE_MAPS_HYBRID -> {
                            this@GoogleMapController.googleMap!!.mapType = 4
                        }
                        MapType.GOOGLE_MAPS_SATELLITE -> {
                            this@GoogleMapController.googleMap!!.mapType = 2
                        }
                        MapType.GOOGLE_MAPS_TERRAIN -> {
                            this@GoogleMapController.googleMap!!.mapType = 3
                        }
                        MapType.GOOGLE_MAPS -> {
                            this@GoogleMapController.googleMap!!.mapType = 1
                        }
                        else -> {
                            this@GoogleMapController.googleMap?.isTrafficEnabled = false
                            this@GoogleMapController.googleMap!!.mapType = 0
                            // JALBERIX_MAPS gets a second, uncached overlay with 256-pixel tiles at
                            // scale 1.0, on top of the cached density-scaled one added below.
                            if (mapLayer == MapType.JALBERIX_MAPS) {
                                val provider: TileProvider =
                                    this@GoogleMapController.createTileLayer(mapLayer, baseUrl, sessionId, hdpi, true)
                                baseTileOverlay = this@GoogleMapController.googleMap!!
                                    .addTileOverlay(TileOverlayOptions().tileProvider(provider))
                            }
                            // tileProvider is the companion value initMapLayerAsync just built,
                            // and it is wrapped in the cache when the disk cache opened.
                            if (tileProvider != null) {
                                tileOverlay = this@GoogleMapController.googleMap!!
                                    .addTileOverlay(TileOverlayOptions().tileProvider(tileProvider!!))
                            }
                        }
                    }
                    this@GoogleMapController.googleMap!!.setMaxZoomPreference(TileUrlTemplate.maxZoom(mapLayer).toFloat())
                    // Leaves the limit at the layer maximum plus 0.999, replacing the value set on
                    // the line before. A layer whose maxZoom is 18 can be zoomed to 18.999 but not
                    // to 19.
                    this@GoogleMapController.googleMap!!.setMaxZoomPreference(TileUrlTemplate.maxZoom(mapLayer).toFloat() + 0.999f)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Creates the track event model and stores flat, centred options at z-index 26 in mapObject.
     * Nothing is added to the map until drawTrackEventMarker runs.
     */
    override fun createTrackEventMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val marker: TrackMapEventMarker = TrackMapEventMarker.fromEvent(unitEvent)
        val options: MarkerOptions = MarkerOptions().position(LatLng(marker.latitude, marker.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(26.0f)
            .flat(true)
        marker.mapObject = options
        return marker
    }

    /**
     * Returns 0 when no map is available.
     */
    override fun getCurrentZoom(): Float {
        return this.googleMap?.cameraPosition?.zoom ?: 0.0f
    }

    /**
     * Builds fresh options from the marker's coordinates, replacing whatever mapObject held, then
     * adds the marker with the given bitmap at z-index 26 and stores the live Marker back in
     * mapObject. The map must be ready, because a null googleMap leaves marker null and the !!
     * throws. Copying the tag lets onMarkerClick pass it to the listeners.
     */
    override fun drawTrackEventMarker(trackMapEventMarker: TrackMapEventMarker, bitmapDescriptor: Bitmap) {
        val options: MarkerOptions = MarkerOptions()
            .position(LatLng(trackMapEventMarker.latitude, trackMapEventMarker.longitude))
            .anchor(0.5f, 0.5f)
        trackMapEventMarker.mapObject = options
        if (trackMapEventMarker.mapObject != null && trackMapEventMarker.mapObject is MarkerOptions) {
            val markerOptions: MarkerOptions = trackMapEventMarker.mapObject as MarkerOptions
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
            markerOptions.zIndex(26.0f)
            val marker: Marker? = this.googleMap?.addMarker(markerOptions)
            marker!!.tag = trackMapEventMarker.tag
            trackMapEventMarker.mapObject = marker
        }
    }

    /**
     * Dispatches on the event type: TRIP and TOTAL get a start/finish track, SPEEDING a track with
     * hidden pins, and every other type a single icon. Example: a FUELING event fails both checks
     * and goes to createPointEventMarker.
     */
    override fun createEventMarker(event: UnitEvent): EventMarker {
        return if (EventType.fromType(event.type) != EventType.TRIP && EventType.fromType(event.type) != EventType.TOTAL) {
            if (EventType.fromType(event.type) == EventType.SPEEDING) {
                this.createSpeedingEventMarker(event, event)
            } else {
                this.createPointEventMarker(event)
            }
        } else {
            this.createTripEventMarker(event)
        }
    }

    /**
     * Unlike the other create methods, this one adds its marker to the map at once, flat and
     * centred at z-index 27. It stores the live Marker, or null when the map is not ready.
     */
    override fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap?): UnitMarker {
        val marker = UnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "", null)
        val options: MarkerOptions = MarkerOptions().position(LatLng(marker.latitude, marker.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(myLocationBitmap))
            .anchor(0.5f, 0.5f)
            .zIndex(27.0f)
            .flat(true)
        marker.mapObject = this.googleMap?.addMarker(options)
        return marker
    }

    /**
     * Removes whichever of the icon, name and drivers objects are live Markers and skips options
     * that were never added. The remove listener is told whether or not anything was drawn.
     */
    override fun removeUnitMarker(unitMarker: UnitMarker) {
        if (unitMarker.mapObject is Marker) {
            (unitMarker.mapObject as Marker).remove()
        }
        if (unitMarker.nameMapObject is Marker) {
            (unitMarker.nameMapObject as Marker).remove()
        }
        if (unitMarker.driversMapObject is Marker) {
            (unitMarker.driversMapObject as Marker).remove()
        }
        this.getUnitMarkerRemoveListener()?.onUnitMarkerRemoved(unitMarker)
    }

    /**
     * Prefers the limit last passed to setZoomLimits, shared through the companion. Otherwise it
     * asks the map, and googleMap!! throws when no map is set.
     */
    override fun getMaxZoomLevel(): Float {
        val max: Int? = maxZoom
        return if (max != null) max.toFloat() else this.googleMap!!.maxZoomLevel
    }

    /**
     * Does nothing until drawTrackEventMarker has replaced the options with a live Marker.
     */
    override fun removeTrackEventMarker(trackMapEventMarker: TrackMapEventMarker) {
        if (trackMapEventMarker.mapObject is Marker) {
            (trackMapEventMarker.mapObject as Marker).remove()
        }
    }

    /**
     * Moves every drawn part to the same coordinate, taking first as latitude and second as
     * longitude. The update listener is called only when the main icon is a live Marker, and
     * before the labels move.
     */
    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        if (unitMarkerFrom.mapObject != null && unitMarkerFrom.mapObject is Marker) {
            (unitMarkerFrom.mapObject as Marker).position = LatLng(position.first, position.second)
            this.getUnitMarkerUpdateListener()?.onUnitMarkerUpdated(unitMarkerFrom)
        }
        if (unitMarkerFrom.nameMapObject != null && unitMarkerFrom.nameMapObject is Marker) {
            (unitMarkerFrom.nameMapObject as Marker).position = LatLng(position.first, position.second)
        }
        if (unitMarkerFrom.driversMapObject != null && unitMarkerFrom.driversMapObject is Marker) {
            (unitMarkerFrom.driversMapObject as Marker).position = LatLng(position.first, position.second)
        }
    }

    /**
     * Projects through the current camera and throws NullPointerException when there is no map.
     */
    override fun toScreenLocation(latitude: Double, longitude: Double): android.graphics.Point {
        val point: android.graphics.Point? = this.googleMap?.projection?.toScreenLocation(LatLng(latitude, longitude))
        return point!!
    }

    /**
     * Reverses focusTrackEventMarker by making the track ends and each marker in unitMapMarkers
     * visible again.
     */
    override fun showMarkers() {
        this.startMarker?.isVisible = true
        this.finishMarker?.isVisible = true
        val markers: List<Marker>? = this.unitMapMarkers
        if (markers != null) {
            for (marker in markers) {
                marker.isVisible = true
            }
        }
    }

    override fun setSecondMarkerClickListener(listener: MarkerClickListener?) {
        this.secondMarkerClickListener = listener
    }

    /**
     * Stores the limits in the companion so getMinZoomLevel and getMaxZoomLevel can answer without
     * a map. Adding 0.999 to the maximum keeps the top integer level zoomable within itself, so 18
     * becomes 18.999.
     */
    override fun setZoomLimits(minZoomLevel: Int, maxZoomLevel: Int) {
        this.googleMap?.setMinZoomPreference(minZoomLevel.toFloat())
        this.googleMap?.setMaxZoomPreference(maxZoomLevel + 0.999f)
        minZoom = minZoomLevel
        maxZoom = maxZoomLevel
    }

    /**
     * Replaces the render overlay with a new density-scaled JALBERIX_RENDER layer at z-index 25,
     * above the base tile overlays, which keep the default z-index of 0. This provider is not
     * wrapped in the disk cache, and googleMap!! throws when the map is not ready.
     */
    override fun setSessionTileLayer(baseUrl: String, sessionId: String) {
        if (renderTileOverlay != null) {
            renderTileOverlay?.remove()
            renderTileOverlay = null
        }
        val provider: TileProvider = this.createTileLayer(MapType.JALBERIX_RENDER, baseUrl, sessionId)
        renderTileOverlay = this.googleMap!!.addTileOverlay(TileOverlayOptions().tileProvider(provider).zIndex(25.0f))
    }

    /**
     * Records the attached view under the controller key, so a later onCreateView with the same
     * key reuses it instead of inflating a new MapView. The cast throws ClassCastException under
     * any activity other than MainActivity.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val activity: MainActivity = this.activity as MainActivity
        activity.viewsByTag[this.getControllerKey()] = mutableSetOf(view)
    }

    /**
     * A point event zooms to 16 on its marker. An event with an end marker fits both ends and
     * every track point: the camera jumps to those bounds only to read the zoom they produce, then
     * jumps back before animating. If that zoom is above 16, the animation goes to the bounds
     * centre at 16 instead. Example: a trip fitting at zoom 18.2 animates to its centre at 16,
     * while one fitting at 11 animates to the bounds as given.
     */
    override fun centerOnEventMarker(eventMarker: EventMarker) {
        if (eventMarker.parts.marker !is Marker) {
            return
        }
        val cameraUpdate: CameraUpdate
        if (eventMarker.parts.endMarker == null) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom((eventMarker.parts.marker as Marker).position, 16.0f)
        } else {
            if (eventMarker.parts.endMarker !is Marker) {
                return
            }
            val builder = LatLngBounds.Builder()
            builder.include((eventMarker.parts.marker as Marker).position)
            builder.include((eventMarker.parts.endMarker as Marker).position)
            if (eventMarker.parts.track != null) {
                val points: List<LatLng> = (eventMarker.parts.track as Polyline).points
                for (point in points) {
                    builder.include(point)
                }
            }
            // The padding comes from a dimension resource, and resources!! throws when the
            // controller has no resources.
            val padding: Int = this.resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
            var boundsUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
            // Move to the bounds to read the resulting zoom, then restore the previous camera
            val previousPosition: CameraPosition? = this.googleMap?.cameraPosition
            // newLatLngBounds can throw while the map view has no size yet. The error is printed,
            // the camera stays put, and the bounds position read next equals the previous one.
            try {
                this.googleMap?.moveCamera(boundsUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val boundsPosition: CameraPosition? = this.googleMap?.cameraPosition
            // previousPosition is null when there is no map, and the !! then throws.
            this.googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(previousPosition!!.target, previousPosition.zoom))
            if (boundsPosition!!.zoom > 16.0f) {
                boundsUpdate = CameraUpdateFactory.newLatLngZoom(boundsPosition.target, 16.0f)
            }
            cameraUpdate = boundsUpdate
        }
        try {
            this.googleMap?.animateCamera(cameraUpdate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates the stored coordinates in every case but moves the map object only when it is a live
     * Marker. Returns the same instance.
     */
    override fun updateMyLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        if (myLocationMarker.mapObject != null && myLocationMarker.mapObject is Marker) {
            (myLocationMarker.mapObject as Marker).position = LatLng(currentLocation.latitude, currentLocation.longitude)
        }
        return myLocationMarker
    }

    /**
     * Same rule as getMaxZoomLevel: the companion limit first, otherwise the map's, which needs a
     * map.
     */
    override fun getMinZoomLevel(): Float {
        val min: Int? = minZoom
        return if (min != null) min.toFloat() else this.googleMap!!.minZoomLevel
    }

    /**
     * A single-point track gets one centred start/stop icon in startMarker. Otherwise start and
     * finish pins anchored near their bottom edge go to startMarker and finishMarker. Each is
     * added at once at z-index 27, so focusTrackEventMarker and showMarkers can hide and show
     * them.
     */
    override fun drawTrackEnds(startPoint: GeoPoint, endPoint: GeoPoint, singlePoint: Boolean) {
        if (singlePoint) {
            val options: MarkerOptions = MarkerOptions().position(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_track_start_stop)))
                .zIndex(27.0f)
                .anchor(0.5f, 0.5f)
            this.startMarker = this.googleMap?.addMarker(options)
            return
        }
        val startOptions: MarkerOptions = MarkerOptions().position(LatLng(startPoint.latitude, startPoint.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_start)))
            .zIndex(27.0f)
            .anchor(0.5f, 0.9f)
        val finishOptions: MarkerOptions = MarkerOptions().position(LatLng(endPoint.latitude, endPoint.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmap(this.activity!!, R.drawable.ic_route_finish)))
            .zIndex(27.0f)
            .anchor(0.5f, 0.9f)
        this.startMarker = this.googleMap?.addMarker(startOptions)
        this.finishMarker = this.googleMap?.addMarker(finishOptions)
    }

    /**
     * The camera moves only when the screen keeps at least 80 dp in both directions after
     * subtracting the padding once per axis. Example: if ViewUtils.dpToPx(80.0f) gives 210 pixels,
     * a 1080-pixel-wide screen with padding 900 leaves 180 and the call is skipped. Screen metrics
     * are used, not the map view's size, and an animation error is only printed.
     */
    override fun fitBounds(geoRect: GeoRect, padding: Int) {
        val metrics = DisplayMetrics()
        this.activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Skip when the padding leaves too little room for the map
        if (metrics.heightPixels - padding >= ViewUtils.dpToPx(80.0f) && metrics.widthPixels - padding >= ViewUtils.dpToPx(80.0f)) {
            val bounds = LatLngBounds(
                LatLng(geoRect.southWest.latitude, geoRect.southWest.longitude),
                LatLng(geoRect.northEast.latitude, geoRect.northEast.longitude)
            )
            try {
                this.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setCameraChangeListener(listener: CameraChangeListener?) {
        this.cameraChangeListener = listener
    }

    override fun setZoomChangeListener(listener: ZoomChangeListener?) {
        this.zoomChangeListener = listener
    }

    /**
     * Removes each part only when it is a live Marker or Polyline, so undrawn parts are ignored.
     * trackOutline exists only once drawEventMarker has drawn a track.
     */
    override fun removeEventMarker(eventMarker: EventMarker) {
        if (eventMarker.parts.marker is Marker) {
            (eventMarker.parts.marker as Marker).remove()
        }
        if (eventMarker.parts.endMarker != null && eventMarker.parts.endMarker is Marker) {
            (eventMarker.parts.endMarker as Marker).remove()
        }
        if (eventMarker.parts.track != null && eventMarker.parts.track is Polyline) {
            (eventMarker.parts.track as Polyline).remove()
        }
        if (eventMarker.parts.trackOutline != null && eventMarker.parts.trackOutline is Polyline) {
            (eventMarker.parts.trackOutline as Polyline).remove()
        }
    }

    /**
     * Animates to the given target, zoom and bearing with tilt 0, and is skipped when there is no
     * map.
     */
    override fun onCameraChanged(mapCameraPosition: CameraPosition2) {
        if (this.googleMap?.cameraPosition != null) {
            val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(LatLng(mapCameraPosition.latitude, mapCameraPosition.longitude))
                    .zoom(mapCameraPosition.zoom)
                    .bearing(mapCameraPosition.bearing)
                    .tilt(0.0f)
                    .build()
            )
            this.googleMap?.animateCamera(update)
        }
    }

    override fun setUnitMarkerRemoveListener(listener: UnitMarkerRemoveListener?) {
        this.unitMarkerRemoveListener = listener
    }

    /**
     * Adds the icon and stores the live Marker back into parts, tagged with the EventMarker so
     * clicks deliver the whole event. shapes and eventMarker.parts are the same object, so each
     * option is read before its slot is overwritten.
     */
    override fun drawEventMarker(eventMarker: EventMarker) {
        val shapes: EventMarkerShapes = eventMarker.parts
        val markerOptions: Any? = shapes.marker
        val marker: Marker? = this.googleMap?.addMarker(markerOptions as MarkerOptions)
        if (marker != null) {
            marker.tag = eventMarker
            eventMarker.parts.marker = marker
        }
        if (shapes.endMarker != null) {
            val endMarker: Marker? = this.googleMap?.addMarker(shapes.endMarker as MarkerOptions)
            // Needs a ready map: with googleMap null, endMarker is null and the !! throws.
            eventMarker.parts.endMarker = endMarker!!
        }
        if (shapes.track != null) {
            val trackOptions: PolylineOptions = shapes.track as PolylineOptions
            // White, wider copy of the track drawn beneath it as an outline
            val outlineOptions: PolylineOptions = PolylineOptions()
                .color(ContextCompat.getColor(this.activity!!, R.color.white))
                .width(ViewUtils.toPixels(6.0f))
                .geodesic(true)
                .zIndex(26.0f)
                .addAll(trackOptions.points)
            // The coloured track at 27 (28 for speeding) sits above the wider white outline at 26,
            // so the white shows as an edge on both sides.
            val track: Polyline? = this.googleMap?.addPolyline(trackOptions)
            val outline: Polyline? = this.googleMap?.addPolyline(outlineOptions)
            eventMarker.parts.track = track
            eventMarker.parts.trackOutline = outline
        }
    }

    /**
     * Looks the view up in MainActivity.viewsByTag under getControllerKey; onAttach and
     * onDestroyView store it there. A fresh inflate gets a new MapView with onCreate(null), and
     * the companion overlays are removed and forgotten. A reused view is first detached from its
     * old parent, since a view can have only one parent, and keeps its existing MapView. In both
     * cases onMapViewReady resumes it and requests the map again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val mainActivity: MainActivity = this.activity as MainActivity
        // A map view kept from an earlier instance of this controller is reused
        val views: Set<View>? = mainActivity.viewsByTag[this.getControllerKey()]
        var view: View? = views?.firstOrNull()
        if (view == null) {
            view = inflater.inflate(R.layout.controller_google_map, container, false)
            if (tileOverlay != null) {
                tileOverlay?.remove()
                tileOverlay = null
            }
            if (baseTileOverlay != null) {
                baseTileOverlay?.remove()
                baseTileOverlay = null
            }
            val newMapView: MapView? = view.findViewById(R.id.mapView)
            this.mapView = newMapView
            newMapView?.onCreate(null)
        } else {
            if (view.parent != null) {
                val parent: ViewGroup = view.parent as ViewGroup
                parent.removeView(view)
                view.requestLayout()
            }
            this.mapView = view.findViewById(R.id.mapView)
        }
        this.onMapViewReady(view!!)
        return view
    }

    override fun setUnitMarkerUpdateListener(listener: UnitMarkerUpdateListener?) {
        this.unitMarkerUpdateListener = listener
    }

    /**
     * Stops any pending layer build when the activity pauses.
     */
    override fun onActivityPaused(activity: android.app.Activity) {
        this.cancelJobs()
    }

    fun getCameraChangeListener(): CameraChangeListener? {
        return this.cameraChangeListener
    }

    /**
     * Zooms to 16 first when asked, then centres with newLatLng, which keeps whatever zoom is
     * current.
     */
    override fun centerOnUnit(unitMarker: UnitMarker, zoomIn: Boolean) {
        if (zoomIn) {
            this.googleMap?.moveCamera(CameraUpdateFactory.zoomTo(16.0f))
        }
        this.googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(unitMarker.latitude, unitMarker.longitude)))
    }

    /**
     * Fits every unit position with resource padding, then ZoomOnIdleCallback caps the zoom at 16
     * once the animation ends. Example: one unit gives bounds around a single point, which the map
     * fits at a very high zoom, and the callback brings it back to 16. The early return matters
     * because LatLngBounds.Builder.build() throws when no point was included.
     */
    override fun fitUnitMarkers(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty()) {
            return
        }
        val builder = LatLngBounds.Builder()
        for (unitMarker in unitMarkers) {
            builder.include(LatLng(unitMarker.latitude, unitMarker.longitude))
        }
        val padding: Int = this.resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
        val map: GoogleMap? = this.googleMap
        if (map != null) {
            map.animateCamera(cameraUpdate, ZoomOnIdleCallback(map, cameraUpdate))
        }
    }

    /**
     * Hands the view back to MainActivity for reuse by the next onCreateView, then closes the
     * shared tile cache. tileCache becomes null only when close succeeds, and the next layer build
     * then opens a new cache.
     */
    override fun onDestroyView(view: View) {
        val activity: MainActivity = this.activity as MainActivity
        activity.viewsByTag[this.getControllerKey()] = mutableSetOf(view)
        val cache: TileDiskCache? = tileCache
        if (cache != null) {
            try {
                cache.close()
                tileCache = null
            } catch (e: IOException) {
                // A cache that fails to close is left as it is
            }
        }
        super.onDestroyView(view)
    }

    fun getMapClickListener(): MapClickListener? {
        return this.mapClickListener
    }

    /**
     * Keeps target and zoom, sets the bearing and levels the tilt to 0 in an animation. Skipped
     * when there is no map.
     */
    override fun setBearing(bearing: Float) {
        val position: CameraPosition? = this.googleMap?.cameraPosition
        if (position != null) {
            val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder()
                    .target(position.target)
                    .zoom(position.zoom)
                    .bearing(bearing)
                    .tilt(0.0f)
                    .build()
            )
            this.googleMap?.animateCamera(update)
        }
    }

    fun getMapLongClickListener(): MapLongClickListener? {
        return this.mapLongClickListener
    }

    /**
     * Reports to the camera listener right after starting the animation. Latitude, longitude and
     * bearing are sent as zeros; only the zoom comes from the map.
     */
    override fun zoomOut() {
        this.googleMap?.animateCamera(CameraUpdateFactory.zoomOut())
        this.getCameraChangeListener()?.onCameraChanged(0.0, 0.0, this.getCurrentZoom(), 0.0f)
    }

    /**
     * Stores centred options in a new track point model; nothing is added to the map here.
     */
    override fun createTrackPointMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        val marker: TrackMapEventMarker = TrackMapEventMarker.create(latitude, longitude)
        val options: MarkerOptions = MarkerOptions().position(LatLng(marker.latitude, marker.longitude)).anchor(0.5f, 0.5f)
        marker.mapObject = options
        return marker
    }

    fun getMapDragListener(): MapDragListener? {
        return this.mapDragListener
    }

    /**
     * Acts only while mapObject still holds MarkerOptions from createUnitMarker, so a unit already
     * drawn is skipped. The icon goes in at z-index 27 when selected and 26 otherwise, then the
     * name label if showUnitNames is on and the drivers label if showDriverNames is on. Each
     * option is replaced by its live Marker. The map must be ready, because addMarker otherwise
     * yields null and the !! throws.
     */
    override fun drawUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        this.unitMapMarkers = ArrayList()
        if (unitMarker.mapObject != null && unitMarker.mapObject is MarkerOptions) {
            val options: MarkerOptions = unitMarker.mapObject as MarkerOptions
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmapDescriptor))
            options.zIndex(if (unitMarker.isSelected) 27.0f else 26.0f)
            val marker: Marker? = this.googleMap?.addMarker(options)
            marker!!.tag = unitMarker.tag
            unitMarker.mapObject = marker
            this.unitMapMarkers?.add(marker)
            if (unitMarker.nameMapObject is MarkerOptions && this.showUnitNames) {
                val nameMarker: Marker? = this.googleMap?.addMarker(unitMarker.nameMapObject as MarkerOptions)
                unitMarker.nameMapObject = nameMarker
                this.unitMapMarkers?.add(nameMarker!!)
            }
            val driversOptions: Any? = unitMarker.driversMapObject
            if (driversOptions is MarkerOptions && this.showDriverNames) {
                // The drivers label goes above the unit name when that is shown
                if (this.showUnitNames) {
                    // A negative anchor v places the label below the marker position. -2.8 puts
                    // the drivers label one label height further out than -1.8, which is used when
                    // no name is shown, so it takes the slot after the name or the name's own
                    // slot.
                    driversOptions.anchor(0.5f, -2.8f)
                } else {
                    driversOptions.anchor(0.5f, -1.8f)
                }
                val driversMarker: Marker? = this.googleMap?.addMarker(driversOptions)
                unitMarker.driversMapObject = driversMarker
                this.unitMapMarkers?.add(driversMarker!!)
            }
            this.getUnitMarkerUpdateListener()?.onUnitMarkerUpdated(unitMarker)
        }
    }

    fun getZoomChangeListener(): ZoomChangeListener? {
        return this.zoomChangeListener
    }

    /**
     * Removes the outline and line polylines drawUnitTrace stored. A trace whose mapObject is not
     * TracePolylines is ignored.
     */
    override fun removeUnitTrace(unitTrace: UnitTrace) {
        val tracePolylines: TracePolylines? = unitTrace.mapObject as? TracePolylines
        tracePolylines?.polylines?.forEach { polyline -> polyline.remove() }
    }

    fun getMarkerClickListener(): MarkerClickListener? {
        return this.markerClickListener
    }

    fun getUnitMarkerRemoveListener(): UnitMarkerRemoveListener? {
        return this.unitMarkerRemoveListener
    }

    fun getUnitMarkerUpdateListener(): UnitMarkerUpdateListener? {
        return this.unitMarkerUpdateListener
    }

    override fun setUnitNamesEnabled(enabled: Boolean) {
        this.showUnitNames = enabled
    }

    fun getSecondMarkerClickListener(): MarkerClickListener? {
        return this.secondMarkerClickListener
    }

    /**
     * The key is the class name of the grandparent controller, or Controller when there is none,
     * so maps under grandparents of the same class share one stored view.
     */
    fun getControllerKey(): String {
        return this.parentController?.parentController?.javaClass?.name ?: "Controller"
    }

    override fun setMarkerClickListener(listener: MarkerClickListener?) {
        this.markerClickListener = listener
    }

    override fun setMapLongClickListener(listener: MapLongClickListener?) {
        this.mapLongClickListener = listener
    }

    override fun setMapClickListener(listener: MapClickListener?) {
        this.mapClickListener = listener
    }

    /**
     * Copies target, bearing and zoom. Without a map, the CameraPosition2 keeps the values its
     * constructor gave it.
     */
    override fun getCameraPosition(): CameraPosition2 {
        val cameraPosition = CameraPosition2()
        val position: CameraPosition? = this.googleMap?.cameraPosition
        if (position != null) {
            cameraPosition.latitude = position.target.latitude
            cameraPosition.longitude = position.target.longitude
            cameraPosition.bearing = position.bearing
            cameraPosition.zoom = position.zoom
        }
        return cameraPosition
    }

    /**
     * Converts the visible bounds to a GeoRect and throws when there is no map.
     */
    override fun getVisibleRegion(): GeoRect {
        val region: VisibleRegion? = this.googleMap?.projection?.visibleRegion
        val southWest: LatLng = region!!.latLngBounds.southwest
        val northEast: LatLng = region.latLngBounds.northeast
        return GeoRect(GeoPoint(southWest.latitude, southWest.longitude), GeoPoint(northEast.latitude, northEast.longitude))
    }

    /**
     * Stores centred options in a new unit point model; nothing is added to the map here.
     */
    override fun createUnitPointMarker(latitude: Double, longitude: Double): UnitMarker {
        val marker: UnitMarker = UnitMarker.create(latitude, longitude)
        val options: MarkerOptions = MarkerOptions().position(LatLng(marker.latitude, marker.longitude)).anchor(0.5f, 0.5f)
        marker.mapObject = options
        return marker
    }

    override fun getMapReadyListener(): MapReadyListener? {
        return this.mapReadyListener
    }

    /**
     * Screen coordinates are truncated toward zero, so 10.9 becomes 10. Returns null when there is
     * no map.
     */
    override fun fromScreenLocation(x: Float, y: Float): GeoPoint? {
        val latLng: LatLng? = this.googleMap?.projection?.fromScreenLocation(android.graphics.Point(x.toInt(), y.toInt()))
        return if (latLng != null) GeoPoint(latLng.latitude, latLng.longitude) else null
    }

    /**
     * Hides the track ends and the markers in unitMapMarkers, then animates to zoom 16 on the
     * event marker when it is a live Marker. The markers stay hidden even when the event marker is
     * not drawn; showMarkers makes them visible again.
     */
    override fun focusTrackEventMarker(eventMarker: TrackMapEventMarker) {
        this.startMarker?.isVisible = false
        this.finishMarker?.isVisible = false
        val markers: List<Marker>? = this.unitMapMarkers
        if (markers != null) {
            for (marker in markers) {
                marker.isVisible = false
            }
        }
        if (eventMarker.mapObject !is Marker) {
            return
        }
        val update: CameraUpdate = CameraUpdateFactory.newLatLngZoom((eventMarker.mapObject as Marker).position, 16.0f)
        try {
            this.googleMap?.animateCamera(update)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Jumps without animation and keeps tilt and bearing. The zoom becomes 16 when selecting and
     * is kept otherwise. googleMap!! throws when the map is not ready.
     */
    override fun moveCameraToMarker(marker: UnitMarker, selectMarker: Boolean) {
        val lastCamera: CameraPosition = this.googleMap!!.cameraPosition
        val newPosition = CameraPosition(
            LatLng(marker.latitude, marker.longitude),
            if (selectMarker) 16.0f else lastCamera.zoom,
            lastCamera.tilt,
            lastCamera.bearing
        )
        this.googleMap?.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition))
    }

    /**
     * Opens the cache in a tiles folder under the external cache directory. Any exception is
     * logged and turns into null, and the caller then uses the provider without caching.
     */
    fun openDiskCache(context: Context): TileDiskCache? {
        return try {
            TileDiskCache.open(File(context.externalCacheDir, "tiles"), 1, 3, this.diskCacheSize)
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            null
        }
    }

    /**
     * The stored flag is what initMapLayer reapplies on the next layer build. Without a map it is
     * forced to false, so a request made before the map is ready is dropped.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        if (this.googleMap?.mapType != null) {
            this.googleMap?.isTrafficEnabled = enabled
            this.trafficEnabled = enabled
        } else {
            this.trafficEnabled = false
        }
    }

    /**
     * Removes only the session render overlay; base tile overlays stay on the map.
     */
    override fun releaseTileOverlay() {
        if (renderTileOverlay != null) {
            renderTileOverlay!!.remove()
            renderTileOverlay = null
        }
    }

    override fun setMapDragListener(listener: MapDragListener?) {
        this.mapDragListener = listener
    }

    override fun setUnitClickListener(listener: UnitClickListener?) {
        this.unitClickListener = listener
    }

    override fun setCameraIdleListener(listener: CameraIdleListener?) {
        this.cameraIdleListener = listener
    }

    override fun setMapTapListener(listener: MapTapListener?) {
        this.mapTapListener = listener
    }

    override fun clearMarkers() {
        this.googleMap?.clear()
        // Resetting these references keeps showMarkers and focusTrackEventMarker from acting on
        // markers that clear() has already removed.
        this.unitMapMarkers = null
        this.startMarker = null
        this.finishMarker = null
        // clear() also took the tile overlays off the map.
        tileOverlay = null
        baseTileOverlay = null
        renderTileOverlay = null
    }

    /**
     * Stops pending layer work and drops every listener; the map and what is drawn on it are left
     * as they are.
     */
    override fun destroy() {
        this.cancelJobs()
        this.mapReadyListener = null
        this.markerClickListener = null
        this.secondMarkerClickListener = null
        this.mapClickListener = null
        this.mapLongClickListener = null
        this.zoomChangeListener = null
        this.cameraChangeListener = null
        this.mapDragListener = null
        this.unitMarkerUpdateListener = null
        this.unitMarkerRemoveListener = null
        this.unitClickListener = null
        this.cameraIdleListener = null
        this.mapTapListener = null
    }

    /**
     * Builds the unit model and stores unadded options for the flat icon, the name label and, when
     * the unit has drivers, a drivers label; drawUnitMarker adds them later. Label bitmaps are
     * rendered here, so a failure is rethrown wrapped with the device model, SDK level and whether
     * the map exists and is ready.
     */
    override fun createUnitMarker(unit: UnitModel, selected: Boolean): UnitMarker {
        val marker: UnitMarker = UnitMarker.fromUnit(unit)
        val options: MarkerOptions = MarkerOptions().position(LatLng(marker.latitude, marker.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(if (selected) 27.0f else 26.0f)
        val flatOptions: MarkerOptions = options.flat(true)
        marker.mapObject = flatOptions
        val nameOptions: MarkerOptions
        try {
            nameOptions = this.createLabelOptions(marker.name, marker.latitude, marker.longitude, selected, 0.5f, -1.8f)
        } catch (e: Exception) {
            throw Exception(
                Build.MODEL + ", " + Build.VERSION.SDK_INT + ", is_map_enable=" + (this.googleMap != null) +
                    ", is_map_ready=" + this.mapReady,
                e
            )
        }
        marker.nameMapObject = nameOptions
        val drivers: List<String>? = marker.drivers
        if (!drivers.isNullOrEmpty()) {
            val driversOptions: MarkerOptions
            try {
                val label: String
                // One driver shows that driver's name. Several show a count and a resource string:
                // three drivers give 3, a space and the map_drivers text.
                if (drivers.size == 1) {
                    label = drivers.first()
                } else {
                    val size: Int = drivers.size
                    val context: Context? = this.activity
                    label = size.toString() + " " + context?.getString(R.string.map_drivers)
                }
                driversOptions = this.createLabelOptions(label, marker.latitude, marker.longitude, selected, 0.5f, -2.8f)
            } catch (e: Exception) {
                throw Exception(
                    Build.MODEL + ", " + Build.VERSION.SDK_INT + ", is_map_enable=" + (this.googleMap != null) +
                        ", is_map_ready=" + this.mapReady,
                    e
                )
            }
            marker.driversMapObject = driversOptions
        }
        return marker
    }

    override fun setMapReadyListener(listener: MapReadyListener?) {
        this.mapReadyListener = listener
    }

    override fun setDriverNamesEnabled(enabled: Boolean) {
        this.showDriverNames = enabled
    }

    override fun zoomIn() {
        this.googleMap?.animateCamera(CameraUpdateFactory.zoomIn())
        this.getCameraChangeListener()?.onCameraChanged(0.0, 0.0, this.getCurrentZoom(), 0.0f)
    }

    /**
     * Draws nothing below zoom 13 or without a map. For each segment, in the iteration order of
     * segments.values, it adds a 6-wide outline at z-index 26 and a 3-wide line at 27, both with
     * the current alpha. TracePolylines is stored only when at least one polyline was added, so
     * removeUnitTrace can later take them all off.
     */
    override fun drawUnitTrace(unitTrace: UnitTrace, lineColor: Int, outlineColor: Int) {
        val map: GoogleMap = this.googleMap ?: return
        if (map.cameraPosition.zoom < 13.0f) {
            return
        }
        val polylines = ArrayList<Polyline>()
        // Each following segment is drawn more transparent
        var alpha = 255
        for (points in unitTrace.segments.values) {
            val outlineOptions: PolylineOptions = PolylineOptions()
                .width(ViewUtils.toPixels(6.0f))
                .color(ColorUtils.setAlphaComponent(outlineColor, alpha))
                .zIndex(26.0f)
                .geodesic(true)
                .addAll(points.map { point -> LatLng(point.latitude, point.longitude) })
            val lineOptions: PolylineOptions = PolylineOptions()
                .width(ViewUtils.toPixels(3.0f))
                .color(ColorUtils.setAlphaComponent(lineColor, alpha))
                .zIndex(27.0f)
                .geodesic(true)
                .addAll(points.map { point -> LatLng(point.latitude, point.longitude) })
            // Alpha runs 255, 238, 221 and so on, reaching 0 at the 16th segment and staying there.
            alpha = (alpha - 17).coerceAtLeast(0)
            val outline: Polyline? = this.googleMap?.addPolyline(outlineOptions)
            if (outline != null) {
                polylines.add(outline)
            }
            val line: Polyline? = this.googleMap?.addPolyline(lineOptions)
            if (line != null) {
                polylines.add(line)
            }
        }
        if (polylines.isNotEmpty()) {
            unitTrace.mapObject = TracePolylines(polylines)
        }
    }

    /**
     * Switches scroll gestures, zoom gestures and the view's clickability together. Rotate and
     * tilt stay off, as set in onMapAvailable.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        this.gesturesEnabled = enabled
        this.googleMap?.uiSettings?.isScrollGesturesEnabled = enabled
        this.googleMap?.uiSettings?.isZoomGesturesEnabled = enabled
        val view: View? = this.mapView
        view?.isClickable = enabled
    }

    /**
     * Uses the same 80 dp rule as fitBounds, but subtracts both sides on each axis. With
     * keepCamera, the position read before setPadding is applied again afterwards, because padding
     * changes the area the camera target is centred in. Without it, the visible centre shifts with
     * the new padding.
     */
    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, keepCamera: Boolean) {
        val displayMetrics = DisplayMetrics()
        this.activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Skip when the padding leaves too little room for the map
        if (displayMetrics.heightPixels - top - bottom >= ViewUtils.dpToPx(80.0f) &&
            displayMetrics.widthPixels - left - right >= ViewUtils.dpToPx(80.0f)
        ) {
            if (keepCamera) {
                if (this.googleMap?.cameraPosition != null) {
                    val cameraPosition: CameraPosition = this.googleMap!!.cameraPosition
                    this.googleMap?.setPadding(left, top, right, bottom)
                    val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition)
                    this.googleMap?.moveCamera(update)
                }
            } else {
                this.googleMap?.setPadding(left, top, right, bottom)
            }
        }
    }

    /**
     * Removes the render overlay and adds a new one built from the new base URL and session id.
     */
    override fun reloadTileLayer(baseUrl: String, sid: String) {
        this.releaseTileOverlay()
        this.setSessionTileLayer(baseUrl, sid)
    }

    /**
     * UrlTileProvider whose template is built once from the layer, session id, scale and hdpi
     * value and split at the braces. The base URL is resolved again on every tile request.
     */
    inner class TileLayer(
        layer: MapType,
        tileSize: Int,
        scale: Float,
        baseUrl: String,
        sid: String,
        hdpi: Long
    ) : UrlTileProvider(tileSize, tileSize) {
        private val layer: MapType = layer
        private val baseUrl: String = baseUrl
        private val urlTemplate: TileUrlTemplate = TileUrlTemplate(layer)
        private val urlParts: List<String>

        init {
            val template: String = this.urlTemplate.build(sid, scale, hdpi)
            // Example: a template a/{Z}/{X}/{Y}.png splits into a/, Z, /, X, /, Y and .png.
            urlParts = Regex("\\{|\\}").split(template, 0)
        }

        /**
         * Appends the parts in order, replacing the one-character parts X, Y, Z and G and copying
         * every other part, including other one-character ones. Example: tile x 3, y 5 at zoom 4
         * turns the parts above into a/4/3/5.png after the base URL, and a {G} part would give 13.
         */
        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
            val url = StringBuilder()
            url.append(urlTemplate.resolveBaseUrl(baseUrl))
            for (part in urlParts) {
                if (part.length == 1) {
                    val placeholder: Char = part[0]
                    if (placeholder == 'X') {
                        url.append(x)
                        continue
                    }
                    if (placeholder == 'Y') {
                        url.append(y)
                        continue
                    }
                    if (placeholder == 'Z') {
                        url.append(zoom)
                        continue
                    }
                    // Inverted zoom level
                    if (placeholder == 'G') {
                        url.append(17 - zoom)
                        continue
                    }
                }
                url.append(part)
            }
            try {
                return URL(url.toString())
            } catch (e: MalformedURLException) {
                // Rethrown as AssertionError, which is an Error rather than an Exception, so
                // catch(Exception) blocks do not stop it.
                throw AssertionError(e)
            }
        }
    }

    // Limits the zoom to 16 once the camera has fitted the bounds
    inner class ZoomOnIdleCallback(
        private val map: GoogleMap,
        private var cameraUpdate: CameraUpdate
    ) : GoogleMap.CancelableCallback {
        /**
         * Runs after the fitting animation completes: a fitted zoom of 17.5 triggers a second
         * animation to 16, while 15 is left alone.
         */
        override fun onFinish() {
            if (this.map.cameraPosition.zoom > 16.0f) {
                this.cameraUpdate = CameraUpdateFactory.zoomTo(16.0f)
                this@GoogleMapController.googleMap?.animateCamera(this.cameraUpdate)
            }
        }

        /**
         * An interrupted animation keeps the zoom where it stopped, without the 16 cap.
         */
        override fun onCancel() {
        }
    }

    /**
     * State kept here outlives any one controller and is shared by all instances. Overlays added
     * by one instance are removed by the next when it inflates a new view, and the zoom limits and
     * disk cache carry over between instances. initMapLayerAsync writes tileProvider and tileCache
     * while holding the lock on this object.
     */
    companion object {
        /**
         * Main tile overlay for non-Google layers, backed by the cached provider when a disk cache
         * is open.
         */
        private var tileOverlay: TileOverlay? = null

        /**
         * Uncached 256-pixel, scale-1.0 overlay added only for JALBERIX_MAPS.
         */
        private var baseTileOverlay: TileOverlay? = null

        /**
         * Session render overlay at z-index 25, owned by setSessionTileLayer and
         * releaseTileOverlay.
         */
        private var renderTileOverlay: TileOverlay? = null

        private var tileProvider: TileProvider? = null

        private var tileCache: TileDiskCache? = null

        /**
         * Limits from setZoomLimits; null until it is first called, in which case the map's own
         * limits are used.
         */
        private var minZoom: Int? = null

        private var maxZoom: Int? = null
    }
}
