/*
 * Hosts one of three interchangeable map engines (Google, Yandex or VTM) as a child controller and
 * places the app's map UI over it: zoom buttons, compass, scale line, address view, location
 * button and the trips, route and refresh buttons. Settings from the presenter arrive through
 * showSettings, which decides whether switchMapController must attach a new engine. That method
 * rewires the listeners, rebuilds the unit and event cluster managers, and registers a ready
 * callback that restores the layer, padding, traffic, geofences, the own-location marker and any
 * saved camera. The location button's state lives in its view tag, and ControllerHandler runs the
 * delayed scale-line and compass updates.
 */
package app.tracking

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.ui2.BaseFragment
import app.databinding.MapBinding
import app.feedback.AlertDialogs
import app.map.google.GoogleMapController
import map.MapType as MapLayer
import mapobjects.CameraPosition2
import mapobjects.EventMarker as EventData
import mapobjects.EventMarker
import model.EventType
import mapobjects.GeoRect
import geo.GeoPoint
import entities.UnitMarker
import app.units.UnitsEventHandler
import app.map.vtm.VtmMapController
import app.map.yandex.YandexMapController
import app.model.UnitModel
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import clustering.Cluster
import clustering.ClusterIconGenerator
import clustering.ClusterManager
import clustering.EventClusterManager
import clustering.EventRenderer
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.CatchTouchFrameLayout
import common.hide
import common.show
import flags.FeatureFlags
import mapcontract.MapClickListener
import mapcontract.UnitMarkerRemoveListener
import mapcontract.UnitMarkerUpdateListener
import presentation.mapsettings.MapSettingsController
import java.lang.ref.WeakReference

/**
 * Map screen used in notification, geofence and tracks modes. The three flags are fixed at
 * construction; isTracksMap in particular skips unit traces, unit resets and presenter tap
 * handling.
 */
open class BaseMapController : BaseFragment<BaseMapView, MapPresenter>, BaseMapView {

    companion object {
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_LOCATION = 115

        /**
         * Reassigned to this controller's instanceId in every onCreateView, so it holds the id of
         * the map whose view was created most recently.
         */
        var currentInstanceId: String = ""
            private set

        /**
         * Returns Google when the feature flag reports it available and VTM otherwise; the context
         * is not read. Yandex is picked only inside showSettings.
         */
        fun getMapType(context: Context): MapType {
            return if (FeatureFlags.isGoogleMapAvailable()) MapType.MAP_GOOGLE else MapType.MAP_VTM
        }

        enum class MapType {
            MAP_GOOGLE, MAP_VTM, MAP_YANDEX
        }
    }

    /**
     * The three mode flags are also written into args by the first constructor, so the Bundle
     * constructor can restore them after recreation.
     */
    private var isNotificationsMap: Boolean
    private var isGeofenceMap: Boolean
    private var isTracksMap: Boolean

    private lateinit var binding: MapBinding
    /**
     * Current engine. It is null before the first switchMapController and after onDestroyView, so
     * calls written with ?. silently do nothing then.
     */
    private var mapController: MapDelegate? = null
    /**
     * Rebuilt for each new engine in switchMapController, because it is bound to the engine it was
     * created with.
     */
    private var clusterManager: ClusterManager<UnitMarker>? = null
    private var eventRenderer: EventRenderer<EventMarker>? = null
    private var eventClusterManager: EventClusterManager<EventMarker>? = null
    private var mapReadyListener: MapCallbacks? = null
    private var mapClickListener: MapClickListener? = null
    private var mapTouchListener: MapTouchListener? = null
    private var navigationListener: NavigationListener? = null
    private var locationStateListener: LocationStateListener? = null
    private var clusterRenderer: ClusterIconGenerator<UnitMarker>? = null
    /**
     * Last fix delivered through showLocation. It survives engine switches so the ready callback
     * can recreate the own-location marker on the new engine.
     */
    var lastLocation: Location? = null
        private set
    var myLocationMarker: UnitMarker? = null
    private var cameraChangeListener: CameraChangeListener? = null
    /**
     * True while a track with points is drawn by showTrack. While it is true, traffic stays off
     * even if the user enabled it.
     */
    var needsRedraw: Boolean = false
    private var addressVisible: Boolean = false
    private var clustering: Boolean = false
    private var useIcon: Boolean = false
    private var useUnitName: Boolean = false
    private var useDriverName: Boolean = false
    /**
     * The setter pushes the change to the engine at once. Traffic is shown only when requested and
     * needsRedraw is false; for example, true with needsRedraw true leaves traffic off.
     */
    var useGoogleTraffic: Boolean = false
        set(value) {
            field = value
            mapController?.setTrafficEnabled(value && !needsRedraw)
        }
    private var zoomControlHidden: Boolean = false
    private var showZoomButton: Boolean = false
    private var topControlsVisible: Boolean = false
    var isMapLoaded: Boolean = false
    /**
     * Time of the last touch in milliseconds. Handler message 0 compares it with the clock to
     * decide when to fade out the scale line.
     */
    private var lastTouchTime: Long = 0
    var showGeofences: Boolean = false
        private set
    private var mapLocked: Boolean = false
    private var userId: Long = 0
    private var useUnitTrace: Boolean = false
    /**
     * Camera captured before a layer change. The ready callback applies it to the new engine and
     * then clears it.
     */
    var pendingCameraPosition: CameraPosition2? = null
    /**
     * Copy of viewPadding taken at a layer change and reapplied once by the ready callback, since
     * the new engine starts without padding.
     */
    private var mapPadding: Pair<Int, Int>? = null
    /**
     * Top and bottom padding from the last successful setMapPadding. focusOnTrack and moveToRegion
     * use it to compute the visible height.
     */
    private var viewPadding: Pair<Int, Int>? = null

    /**
     * Resolved on first use by casting the activity to MainActivity. onAttach is the first access,
     * so the activity must be attached by then.
     */
    private val unitRepository: UnitsEventHandler by lazy {
        (activity as MainActivity).provideUnitsEventHandler()
    }
    /**
     * The handler keeps only a weak reference, so queued delayed messages do not hold a strong
     * reference to this controller.
     */
    private var selfReference = WeakReference(this)
    private val handler: ControllerHandler = ControllerHandler(selfReference)
    /**
     * The default forwards taps to the presenter unless this is a tracks map. setMapTapListener
     * replaces it, but the engine only receives the listener that is current when
     * switchMapController runs.
     */
    private var mapTapListener: MapTapListener? = object : MapTapListener {
        override fun onMapTap(lat: Double, lon: Double, zoom: Int) {
            if (!isTracksMap) {
                presenter.onMapClick(lat, lon, zoom)
            }
        }
    }
    var primaryColor: Int = Color.BLUE
        private set
    var secondaryColor: Int = Color.WHITE
        private set
    var refreshAction: () -> Unit = {}
    /**
     * Re-clusters both unit and event markers once the camera stops, so grouping matches the new
     * zoom.
     */
    private var cameraIdleListener: CameraIdleListener = object : CameraIdleListener {
        override fun onCameraIdle() {
            clusterManager?.cluster()
            eventClusterManager?.cluster()
        }
    }
    /**
     * No-op default. The cluster click handlers read this field at click time, so a later
     * setUnitClickListener takes effect for clusters too.
     */
    private var unitClickListener: UnitClickListener = object : UnitClickListener {
        override fun onUnitClick(unitId: Long?, unitName: String) {
        }
    }
    /**
     * Receives clicks on event clusters and single event markers through the event cluster
     * manager.
     */
    var eventClickListener: UnitClickListener = object : UnitClickListener {
        override fun onUnitClick(unitId: Long?, unitName: String) {
        }
    }
    val isScaleLineEnabled: Boolean = true
    var sessionId: String = ""
        private set
    /**
     * Tile base URL from settings, passed with sessionId whenever a session tile layer is set or
     * reloaded.
     */
    private var baseUrl: String = ""
    var initialSettings: Boolean = true
        private set
    /**
     * When true, the next showSettings rebuilds the engine. It is raised by view creation, by
     * onSetVisible(true) and by any changed setting.
     */
    private var settingsChanged: Boolean = true
    /**
     * Starts at -1 so the first showSettings compares unequal to any real layer and saves the
     * camera as for a layer change.
     */
    private var mapLayer: Int = -1
    /**
     * Starts at -1. On the first camera change at zoom 13 or above, the check "-1 <= 13 and zoom
     * >= 13" holds, so traces are drawn once.
     */
    private var zoomLevel: Float = -1f

    /**
     * Stores the flags in args as well as in fields, so the Bundle constructor can rebuild the
     * same mode.
     */
    constructor(isNotificationsMap: Boolean, isGeofenceMap: Boolean = false, isTracksMap: Boolean = false) : super() {
        this.isNotificationsMap = isNotificationsMap
        this.isGeofenceMap = isGeofenceMap
        this.isTracksMap = isTracksMap
        args.putBoolean("isNotificationsMap", isNotificationsMap)
        args.putBoolean("isGeofenceMap", isGeofenceMap)
        args.putBoolean("isTracksMap", isTracksMap)
    }

    /**
     * Restores the mode flags; a key that is absent reads as false.
     */
    constructor(args: Bundle) : super(args) {
        isNotificationsMap = args.getBoolean("isNotificationsMap")
        isGeofenceMap = args.getBoolean("isGeofenceMap")
        isTracksMap = args.getBoolean("isTracksMap")
    }

    /**
     * Only coarse permission is checked. If it is missing, both fine and coarse are requested and
     * the answer arrives in onRequestPermissionsResult; otherwise tracking starts at once. Without
     * an activity nothing happens.
     */
    private fun requestLocationPermission() {
        val activity = activity ?: return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION
            )
        } else {
            startLocationTracking()
        }
    }

    /**
     * The flag is stored even without a view, because setMapPadding reads it later. The zoom
     * control appears only when it is requested and not hidden through setZoomControlHidden.
     */
    private fun setShowZoomButton(show: Boolean) {
        showZoomButton = show
        view ?: return
        if (show && !zoomControlHidden) {
            ViewUtils.show(binding.zoomControl)
        } else {
            ViewUtils.hide(binding.zoomControl)
        }
    }

    /**
     * Rotates the compass against the map bearing with zero duration. For example, bearing 90
     * gives rotation 270.
     */
    private fun rotateCompass(cameraPosition: CameraPosition2) {
        view ?: return
        binding.compass.show()
        ViewCompat.animate(binding.compass)
            .rotation(360 - cameraPosition.bearing)
            .withLayer()
            .setDuration(0L)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /**
     * Geofences are loaded only when show is true, but the session tile layer is set in both
     * cases.
     */
    private fun reloadGeofences(sessionId: String, show: Boolean) {
        if (show) {
            presenter.loadGeofences()
        }
        mapController?.setSessionTileLayer(baseUrl, sessionId)
    }

    /**
     * Fades alpha over 700 ms. Visibility changes only when the animation ends, and only if the
     * view still exists; a hidden line becomes INVISIBLE, so its space is kept.
     */
    private fun animateScaleLine(show: Boolean) {
        view ?: return
        binding.scaleLine.animate()
            ?.setDuration(700L)
            ?.alpha(if (show) 1f else 0f)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view ?: return
                    binding.scaleLine.visibility = if (show) View.VISIBLE else View.INVISIBLE
                }
            })
    }

    /**
     * Enables location in the presenter, starts updates, then tells the listener that tracking is
     * on.
     */
    private fun startLocationTracking() {
        presenter.enableLocation()
        presenter.startLocationUpdates()
        locationStateListener?.onLocationEnabled(true)
    }

    /**
     * With no marker yet, the first fix creates the marker, switches the button to following and
     * centers on it with animation. Later fixes move the marker and recenter only while following.
     * Exceptions are caught and printed.
     */
    private fun updateMyLocationMarker(animate: Boolean = true) {
        try {
            val location = lastLocation ?: return
            val delegate = mapController ?: return

            val marker = myLocationMarker
            if (marker == null) {
                binding.targetImageView.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                binding.targetImageView.setImageResource(R.drawable.ic_btn_near_me)

                // Throws when detached; the surrounding try catches it.
                val bitmap = ViewUtils.getBitmap(applicationContext!!, R.drawable.ic_me_map)
                val newMarker = mapController?.createMyLocationMarker(location, bitmap)
                myLocationMarker = newMarker
                mapController?.centerOnUnit(newMarker!!, true)
                needsRedraw = false
            } else {
                // The engine returns the marker to keep, so the field is reassigned rather than
                // mutated.
                myLocationMarker = delegate.updateMyLocationMarker(marker, location)
                if (binding.targetImageView.tag != null && binding.targetImageView.tag is LocationButtonState && binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
                    mapController?.centerOnUnit(myLocationMarker!!, animate)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only outside tracks maps and when the units handler is enabled. The count check passes
     * unless the cluster manager reports zero; a null manager gives null, which also passes. Each
     * trace is removed before it is drawn again so it is not doubled.
     */
    private fun drawUnitTraces() {
        if (isTracksMap) return
        if (clusterManager?.getItemCount() != 0 && unitRepository.isEnabled && !isTracksMap) {
            for (trace in unitRepository.traces) {
                mapController?.removeUnitTrace(trace)
                mapController?.drawUnitTrace(trace, primaryColor, secondaryColor)
            }
        }
    }

    /**
     * Also drops pending message 1, which ends the compass rotation loop.
     */
    private fun hideCompass() {
        view ?: return
        binding.compass.hide()
        handler.removeMessages(1)
    }

    /**
     * Both following and background states count as enabled; without a view the result is false.
     */
    private fun isLocationTrackingEnabled(): Boolean {
        return view != null &&
                binding.targetImageView.tag is LocationButtonState &&
                binding.targetImageView.tag != LocationButtonState.DISABLED
    }

    /**
     * Tints the icon with the enabled or disabled color and sets isEnabled; does nothing without
     * an activity.
     */
    private fun setZoomButtonEnabled(button: ImageButton, enabled: Boolean) {
        val activity = activity ?: return
        button.setColorFilter(
            ContextCompat.getColor(
                activity,
                if (enabled) R.color.icon_default else R.color.icon_disabled
            ), PorterDuff.Mode.SRC_IN)
        button.isEnabled = enabled
    }

    override fun reset() {
        mapController?.clearMarkers()
    }

    /**
     * Item 0 creates a geofence from the current camera and lock state; item 1 shows info for the
     * pressed point. Needs an attached activity, because of the !! on activity.
     */
    override fun onMapLongClick(lat: Double, lon: Double, zoom: Int) {
        MaterialAlertDialogBuilder(activity!!)
            .setItems(R.array.map_long_tap_items) { _, which ->
                when (which) {
                    0 -> presenter.createGeofence(mapController?.getCameraPosition(), mapLocked)
                    1 -> presenter.showPointInfo(lat, lon, zoom)
                }
            }.show()
    }

    fun setLocationButtonVisible(visible: Boolean) {
        binding.targetImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns null when the event has no start latitude, or when no engine is attached.
     */
    fun createEventMarker(unitEvent: UnitEvent): EventMarker? {
        if (unitEvent.from?.latitude == null) return null
        return mapController?.createEventMarker(unitEvent)
    }

    fun setMapReadyListener(listener: MapCallbacks?) {
        mapReadyListener = listener
    }

    fun setMapClickListener(listener: MapClickListener?) {
        mapClickListener = listener
    }

    fun setMapTouchListener(listener: MapTouchListener?) {
        mapTouchListener = listener
    }

    fun setNavigationListener(listener: NavigationListener?) {
        navigationListener = listener
    }

    fun setLocationStateListener(listener: LocationStateListener?) {
        locationStateListener = listener
    }

    fun setCameraChangeListener(listener: CameraChangeListener?) {
        cameraChangeListener = listener
    }

    fun setMapTapListener(listener: MapTapListener?) {
        mapTapListener = listener
    }

    fun setUnitClickListener(listener: UnitClickListener) {
        unitClickListener = listener
    }

    fun setMapLocked(locked: Boolean) {
        mapLocked = locked
    }

    override fun createPresenter(): MapPresenter {
        return services.mapPresenter()
    }

    /**
     * Outside tracks maps, the position is recorded in the units handler for traces before the
     * marker is built. Returns null when the unit has no position.
     */
    fun createUnitMarker(unit: UnitModel, selected: Boolean = false, animate: Boolean = true): UnitMarker? {
        val position = unit.position ?: return null
        if (!isTracksMap) {
            unitRepository.addPoint(unit.id, position.latitude, position.longitude)
        }
        return mapController?.createUnitMarker(unit, selected)
    }

    fun setUseDriverName(enabled: Boolean) {
        useDriverName = enabled
        mapController?.setDriverNamesEnabled(enabled)
    }

    /**
     * Trips and totals without track points get no marker; other event types go straight to the
     * engine.
     */
    fun createTripMarker(event: UnitEvent): EventData? {
        if (event.type == EventType.TRIP.id || event.type == EventType.TOTAL.id) {
            if (event.track.isNullOrEmpty()) return null
        }
        return mapController?.createEventMarker(event)
    }

    /**
     * The flag is kept so showSettings can compare it later; the renderer only exists after
     * switchMapController.
     */
    fun setUseIcon(enabled: Boolean) {
        useIcon = enabled
        clusterRenderer?.setRemoteIconsEnabled(enabled)
    }

    /**
     * All four coordinates must be non-null. The straight-line pixel distance between the
     * projected points decides isClose; for example, (100,100) and (101,101) are about 1.41 px
     * apart.
     */
    fun drawRoute(from: Point, to: Point) {
        if (from.latitude != null && from.longitude != null && to.latitude != null && to.longitude != null) {
            val mapCtrl = mapController ?: return
            val fromPixel = mapCtrl.toScreenLocation(from.latitude!!, from.longitude!!)
            val toPixel = mapCtrl.toScreenLocation(to.latitude!!, to.longitude!!)
            val distance = Math.sqrt(Math.pow(fromPixel.x.toDouble() - toPixel.x, 2.0) + Math.pow(fromPixel.y.toDouble() - toPixel.y, 2.0))
            // Start and end are drawn as one point when they are closer than 2dp on screen
            val isClose = distance < ViewUtils.toPixels(2f)
            mapCtrl.drawTrackEnds(GeoPoint(from.latitude!!, from.longitude!!), GeoPoint(to.latitude!!, to.longitude!!), isClose)
        }
    }

    fun setUseUnitName(enabled: Boolean) {
        useUnitName = enabled
        mapController?.setUnitNamesEnabled(enabled)
    }

    fun toScreenPoint(lat: Double, lon: Double): android.graphics.Point? {
        return mapController?.toScreenLocation(lat, lon)
    }

    fun clearMarkers() {
        mapController?.clearMarkers()
    }

    fun setZoomRange(minZoom: Int, maxZoom: Int) {
        mapController?.setZoomLimits(minZoom, maxZoom)
    }

    /**
     * Clears the units handler on every attach, so traces start empty for each attach.
     */
    override fun onAttach(view: View) {
        unitRepository.clear()
    }

    /**
     * Showing marks the settings as changed, so the next showSettings rebuilds the engine. It
     * reports the mode flags to the presenter and resumes updates only when tracking was on.
     * Hiding always stops updates.
     */
    open fun onSetVisible(visible: Boolean) {
        if (visible) {
            settingsChanged = true
            presenter?.onMapShown(isNotificationsMap, isGeofenceMap)
            if (isLocationTrackingEnabled()) {
                presenter.startLocationUpdates()
            }
        } else {
            presenter.onMapHidden()
            presenter.stopLocationUpdates()
        }
    }

    /**
     * While following, the button switches to background so camera updates stop pulling back to
     * the user. Centering is skipped when half the padded visible height is at most twice
     * center_on_map_padding. Example: height 1000 with padding (200, 600) gives (800 - 600) / 2 =
     * 100; with a 60 px dimension, 100 <= 120, so it returns.
     */
    fun focusOnTrack(eventMarker: EventData) {
        if (lastLocation != null) {
            if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING && myLocationMarker != null) {
                binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
            }
        }
        val height = view!!.height
        val withoutTop = height - (viewPadding ?: Pair(0, 0)).first
        val halfVisibleHeight = (withoutTop - (viewPadding ?: Pair(0, 0)).second) / 2
        val res = resources!!
        if (halfVisibleHeight <= res.getDimension(R.dimen.center_on_map_padding).toInt() * 2) {
            return
        }
        mapController?.centerOnEventMarker(eventMarker)
    }

    /**
     * Resets the button, stops updates and removes the own marker. It does not notify
     * locationStateListener; the button click handler does that.
     */
    fun disableLocationTracking() {
        val button = binding.targetImageView
        button.tag = LocationButtonState.DISABLED
        button.setImageResource(R.drawable.ic_btn_near_line)
        presenter.stopLocationUpdates()
        if (myLocationMarker != null && mapController != null) {
            mapController?.removeUnitMarker(myLocationMarker!!)
            myLocationMarker = null
        }
    }

    override fun showSettings(settings: Settings) {
        // Turning geofences off on an unlocked map releases the tile overlay before any rebuild.
        if (!mapLocked && showGeofences && !settings.isShowGeofences) {
            mapController?.releaseTileOverlay()
        }
        baseUrl = settings.baseUrl
        setShowZoomButton(settings.isShowZoomButton)
        // A change in any compared setting, or the first call, forces a rebuild. showGeofences is
        // not in this list, so toggling it alone does not rebuild.
        if (initialSettings || sessionId != settings.sessionId || userId != settings.userId ||
                clustering != settings.isClustering || useIcon != settings.isUseIcon ||
                useUnitName != settings.isUseUnitName || useDriverName != settings.isUseDriverName ||
                useGoogleTraffic != settings.isUseGoogleTraffic || mapLayer != settings.currentMapLayer ||
            useUnitTrace != settings.isUseUnitTrace) {
            settingsChanged = true
        }
        sessionId = settings.sessionId
        userId = settings.userId
        // Switching geofences on without other changes reloads them in place. A tracks map with
        // geofences off removes them and resets the session layer.
        if (!settingsChanged && showGeofences != settings.isShowGeofences && settings.isShowGeofences) {
            reloadGeofences(sessionId, settings.isShowGeofences)
        } else if (isTracksMap && !settings.isShowGeofences) {
            presenter.removeGeofences()
            mapController?.setSessionTileLayer(baseUrl, sessionId)
        }
        showGeofences = settings.isShowGeofences
        if (settingsChanged) {
            // A layer change saves the camera and padding for the ready callback of the new
            // engine.
            if (mapLayer != settings.currentMapLayer) {
                pendingCameraPosition = mapController?.getCameraPosition()
                mapPadding = viewPadding
            }
            val layerValue = settings.currentMapLayer
            // The raw layer value is resolved through MapLayers. Yandex is used only when the
            // resolved id is Yandex and its flag is on; otherwise getMapType decides.
            mapLayer = MapLayers.resolve(layerValue, activity!!)
            val mapType = if (mapLayer == MapLayer.YANDEX.id && FeatureFlags.isYandexMapAvailable()) {
                MapType.MAP_YANDEX
            } else {
                getMapType(activity!!)
            }
            switchMapController(mapType, mapLayer)
            // Cleared after the switch, so later calls no longer count as the first settings.
            initialSettings = false
            // Applied after the switch so they reach the new engine and cluster manager rather
            // than the discarded ones.
            setClustering(settings.isClustering)
            setUseIcon(settings.isUseIcon)
            setUseUnitName(settings.isUseUnitName)
            setUseDriverName(settings.isUseDriverName)
            useGoogleTraffic = settings.isUseGoogleTraffic
            useUnitTrace = settings.isUseUnitTrace
        }
        // Reset on every call, so the next call rebuilds only if something sets it again.
        settingsChanged = false
    }

    fun updateGeofences() {
        mapController?.reloadTileLayer(baseUrl, sessionId)
    }

    /**
     * Short taps open the tapped location through ViewUtils; the activity may be null if it is not
     * MainActivity.
     */
    override fun onMapShortTap(lat: Double, lon: Double, zoom: Int) {
        ViewUtils.openLocation(activity as? MainActivity, lat, lon, zoom)
    }

    /**
     * Uses the same visible-height check as focusOnTrack before fitting the bounds.
     */
    fun moveToRegion(bounds: GeoRect, padding: Int) {
        val height = view!!.height
        val withoutTop = height - (viewPadding ?: Pair(0, 0)).first
        val halfVisibleHeight = (withoutTop - (viewPadding ?: Pair(0, 0)).second) / 2
        val res = resources!!
        if (halfVisibleHeight <= res.getDimension(R.dimen.center_on_map_padding).toInt() * 2) {
            return
        }
        mapController?.fitBounds(bounds, padding)
    }

    /**
     * Adds to the existing items rather than replacing them. needsRedraw is cleared, but traffic
     * is not switched back on here.
     */
    fun addUnitMarkers(unitMarkers: List<UnitMarker>) {
        clusterManager?.addItems(unitMarkers)
        needsRedraw = false
    }

    /**
     * Restores traffic to the user setting after the track is removed.
     */
    fun removeTrack(eventMarker: EventData) {
        mapController?.removeEventMarker(eventMarker)
        mapController?.setTrafficEnabled(useGoogleTraffic)
        needsRedraw = false
    }

    /**
     * Empties the unit clusters and removes every unit trace, so only the track remains visible.
     */
    fun showTrack(eventMarker: EventData) {
        hideCompass()
        clusterManager?.setClusterItems(emptyList())
        for (trace in unitRepository.traces) {
            mapController?.removeUnitTrace(trace)
        }
        mapController?.drawEventMarker(eventMarker)
        // Traffic stays off while a track with points is shown
        needsRedraw = if (eventMarker.parts.track != null) {
            mapController?.setTrafficEnabled(false)
            true
        } else {
            mapController?.setTrafficEnabled(useGoogleTraffic)
            false
        }
    }

    /**
     * Creates the view and wires its controls. initialSettings and settingsChanged are raised so
     * the next showSettings attaches a fresh engine to this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = MapBinding.inflate(inflater, container, false)
        services.inject(binding.address)
        initialSettings = true
        binding.zoomMinus.setOnClickListener { mapController?.zoomOut() }
        binding.zoomPlus.setOnClickListener { mapController?.zoomIn() }
        // Each touch records its time. If the scale line is not visible, message 0 is queued after
        // 200 ms to show it. A nonzero bearing shows and rotates the compass.
        binding.catchTouchLayout.addTouchListener(object : CatchTouchFrameLayout.TouchListener {
            override fun onTouch(ev: MotionEvent) {
                if (isScaleLineEnabled) {
                    lastTouchTime = System.currentTimeMillis()
                    if (binding.scaleLine.visibility == View.VISIBLE) {
                        binding.scaleLine.invalidate()
                    } else {
                        handler.sendEmptyMessageDelayed(0, 200L)
                    }
                }
                val cameraPosition = mapController?.getCameraPosition()
                if (cameraPosition != null && cameraPosition.bearing != 0f) {
                    rotateCompass(cameraPosition)
                }
            }
        })
        binding.compass.hide()
        // Resets the bearing, then starts message 1, which keeps rotating the compass until the
        // bearing reads 0 and then hides it.
        binding.compass.setOnClickListener {
            if (mapController?.getCameraPosition() != null) {
                mapController?.setBearing(0f)
            }
            handler.sendEmptyMessage(1)
        }
        // Every new view starts with tracking disabled.
        binding.targetImageView.tag = LocationButtonState.DISABLED
        // Cancels the scale-line message and fades the line out first. DISABLED asks for
        // permission; following turns tracking off and notifies the listener; background returns
        // to following and recenters on the marker.
        binding.targetImageView.setOnClickListener { view ->
            handler.removeMessages(0)
            animateScaleLine(false)
            val button = view as FloatingActionButton
            when (button.tag as? LocationButtonState) {
                LocationButtonState.DISABLED -> requestLocationPermission()
                LocationButtonState.TRACKING_AND_FOLLOWING -> {
                    disableLocationTracking()
                    locationStateListener?.onLocationEnabled(false)
                }
                LocationButtonState.TRACKING_AT_BACKGROUND -> {
                    button.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                    button.setImageResource(R.drawable.ic_btn_near_me)
                    updateMyLocationMarker()
                }
                null -> {}
            }
        }
        binding.layersButton.setOnClickListener {
            // Pushes map settings on the grandparent's router when there is one, otherwise on the
            // parent's.
            val controller = parentController?.parentController ?: parentController
            controller?.router?.pushController(
                RouterTransaction.with(MapSettingsController(true))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }
        currentInstanceId = instanceId
        settingsChanged = true
        // Colors used when drawing unit traces; they keep the blue and white defaults if there is
        // no activity.
        activity?.let {
            primaryColor = ContextCompat.getColor(it, R.color.colorPrimary)
            secondaryColor = ContextCompat.getColor(it, R.color.white)
        }
        binding.routeButton.setOnClickListener { navigationListener?.openTrips() }
        binding.tripsButton.setOnClickListener { navigationListener?.openTrips() }
        binding.refreshButton.setOnClickListener { refreshAction() }
        return binding.root
    }

    /**
     * Needs a view. With showTrace while following, the button drops to background. If following
     * is still on, the call returns without moving the camera. Otherwise it tells the presenter,
     * moves to the marker, and shows the address when both the marker and the screen allow it.
     */
    fun selectUnitMarker(marker: UnitMarker, showTrace: Boolean) {
        view ?: return
        if (lastLocation != null) {
            if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING && myLocationMarker != null && showTrace) {
                binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
            }
        }
        if (binding.targetImageView.tag != null && binding.targetImageView.tag is LocationButtonState && binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
            return
        }
        presenter.onUnitSelected()
        mapController?.moveCameraToMarker(marker, showTrace)
        if (marker.isAddressAvailable && addressVisible) {
            binding.address.showAddress(marker.latitude, marker.longitude, true)
        }
    }

    /**
     * An empty list leaves the camera unchanged.
     */
    fun showUnitMarkers(markers: List<UnitMarker>) {
        if (markers.isEmpty()) return
        mapController?.fitUnitMarkers(markers)
    }

    /**
     * Destroys the engine and the unit cluster manager and clears both references, so later ?.
     * calls do nothing.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        mapController?.destroy()
        mapController = null
        clusterManager?.setClusterClickListener(null)
        clusterManager?.destroy()
        clusterManager = null
    }

    override fun onUnitTracesChanged() {
        drawUnitTraces()
    }

    /**
     * On confirmation, the presenter enables grouping; nothing happens without an activity.
     */
    override fun showClusteringPrompt() {
        val context: Context? = activity
        if (context != null) {
            val message = context.getString(R.string.grouping_will_be_turned_on)
            AlertDialogs.showConfirmationDialog(context, message) {
                presenter.enableGrouping()
            }
        }
    }

    /**
     * When every permission is denied, tracking does not start and the button stays DISABLED.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Fine and coarse are asked together; either one granted is enough to track the location.
        if (requestCode == REQUEST_LOCATION && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            startLocationTracking()
        }
    }

    fun switchMapController(mapType: MapType, layerId: Int) {
        // Outside tracks maps, the presenter resets units so markers are rebuilt for the new
        // engine.
        if (!isTracksMap) {
            presenter.resetUnits()
        }
        // The old engine reference and cluster manager are dropped before the new engine is
        // chosen.
        mapController = null
        clusterManager?.destroy()
        clusterManager = null
        // The engine lives in a child router on mapContainer. With no root yet, a new engine of
        // the requested type becomes the root.
        val router = getChildRouter(binding.mapContainer)
        if (!router.hasRootController()) {
            mapController = when (mapType) {
                MapType.MAP_GOOGLE -> GoogleMapController()
                MapType.MAP_YANDEX -> YandexMapController()
                MapType.MAP_VTM -> VtmMapController()
            }
            router.setRoot(
                RouterTransaction.with(mapController as Controller)
                    .tag("GOOGLE_MAP")
            )
        } else {
            // Every engine type is registered under the one tag "GOOGLE_MAP", so the existing root
            // is reused only when its class matches the requested type; otherwise the result is
            // null.
            mapController = when (mapType) {
                MapType.MAP_GOOGLE -> if (router.getControllerWithTag("GOOGLE_MAP") is GoogleMapController) {
                    router.getControllerWithTag("GOOGLE_MAP") as GoogleMapController
                } else {
                    null
                }
                MapType.MAP_YANDEX -> if (router.getControllerWithTag("GOOGLE_MAP") is YandexMapController) {
                    router.getControllerWithTag("GOOGLE_MAP") as YandexMapController
                } else {
                    null
                }
                MapType.MAP_VTM -> if (router.getControllerWithTag("GOOGLE_MAP") is VtmMapController) {
                    router.getControllerWithTag("GOOGLE_MAP") as VtmMapController
                } else {
                    null
                }
            }
            // An engine with no attached view, or a null lookup, is replaced by a new engine set
            // as the root.
            if ((mapController as Controller?)?.view?.parent == null) {
                mapController = when (mapType) {
                    MapType.MAP_GOOGLE -> GoogleMapController()
                    MapType.MAP_YANDEX -> YandexMapController()
                    MapType.MAP_VTM -> VtmMapController()
                }
                router.setRoot(
                    RouterTransaction.with(mapController as Controller)
                        .tag("GOOGLE_MAP")
                )
            } else {
                // The existing map view is still attached, so only the ready callback is replayed
                view!!.postDelayed({ mapController?.getMapReadyListener()?.onMapReady() }, 10L)
            }
        }
        // From here on the engine is non-null. The scale line and name settings are bound to it
        // before the callbacks are set.
        binding.scaleLine.attachMap(mapController!!)
        mapController!!.setUnitNamesEnabled(useUnitName)
        mapController!!.setDriverNamesEnabled(useDriverName)
        mapController!!.setMapReadyListener(object : MapCallbacks {
            override fun onMapReady() {
                isMapLoaded = true
                // Zoom is limited to the range from 3 to the layer's maximum. The layer is then
                // applied, animated only if initialSettings is still true when the callback runs.
                setZoomRange(3, MapLayers.maxZoom(MapLayers.fromId(layerId)))
                setMapLayer(MapLayers.fromId(layerId), initialSettings)
                mapReadyListener?.onMapReady()
                // Padding saved at a layer change is applied once and then cleared.
                if (mapPadding != null) {
                    setMapPadding(0, mapPadding!!.first, 0, mapPadding!!.second)
                    mapPadding = null
                }
                mapController?.setTrafficEnabled(useGoogleTraffic && !needsRedraw)
                // Without geofences on an unlocked map, the overlay is released; otherwise
                // geofences and the session layer are reloaded.
                if (!showGeofences && !mapLocked) {
                    mapController?.releaseTileOverlay()
                } else {
                    reloadGeofences(sessionId, showGeofences)
                }
                // The old own-location marker belonged to the previous engine, so it is removed
                // and recreated from lastLocation.
                if (myLocationMarker != null && mapController != null) {
                    mapController?.removeUnitMarker(myLocationMarker!!)
                    myLocationMarker = null
                }
                if (isLocationTrackingEnabled()) {
                    try {
                        if (lastLocation != null && mapController != null) {
                            val bitmap = ViewUtils.getBitmap(applicationContext!!, R.drawable.ic_me_map)
                            myLocationMarker = mapController?.createMyLocationMarker(lastLocation!!, bitmap)
                            // While following, the camera centers on the new marker; otherwise the
                            // marker is only placed at the last fix.
                            if (view != null && binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
                                mapController?.centerOnUnit(myLocationMarker!!, true)
                                needsRedraw = false
                            } else {
                                myLocationMarker = mapController?.updateMyLocationMarker(myLocationMarker!!, lastLocation!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Restores the camera saved before the layer change, then clears it.
                if (pendingCameraPosition != null) {
                    mapController?.onCameraChanged(pendingCameraPosition!!)
                    pendingCameraPosition = null
                }
            }
        })
        mapController!!.setUnitClickListener(unitClickListener)
        mapController!!.setCameraIdleListener(cameraIdleListener)
        mapController!!.setMapClickListener(mapClickListener)
        mapController!!.setMapTapListener(mapTapListener)
        mapController!!.setMapDragListener(mapTouchListener)
        mapController!!.setCameraChangeListener(object : CameraChangeListener {
            override fun onCameraChanged(latitude: Double, longitude: Double, zoom: Float, bearing: Float) {
                // The outer listener is told first, even if the engine has gone since.
                cameraChangeListener?.onCameraChanged(latitude, longitude, zoom, bearing)
                if (mapController == null) return
                // Each zoom button is disabled at its limit; for example, the plus button is
                // disabled when zoom equals the maximum level.
                setZoomButtonEnabled(binding.zoomPlus, zoom < mapController!!.getMaxZoomLevel())
                setZoomButtonEnabled(binding.zoomMinus, zoom > mapController!!.getMinZoomLevel())
                if (binding.scaleLine.visibility == View.VISIBLE) {
                    binding.scaleLine.invalidate()
                }
                if (lastLocation != null) {
                    if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING && myLocationMarker != null) {
                        // The visible region's corners are projected to screen pixels to build the
                        // screen rectangle, with the top from north-east and the bottom from
                        // south-west.
                        val markerPoint = mapController?.toScreenLocation(myLocationMarker!!.latitude, myLocationMarker!!.longitude)!!
                        val visibleRegion = mapController?.getVisibleRegion()!!
                        val southWestPoint = mapController?.toScreenLocation(visibleRegion.southWest.latitude, visibleRegion.southWest.longitude)!!
                        val northEastPoint = mapController?.toScreenLocation(visibleRegion.northEast.latitude, visibleRegion.northEast.longitude)!!
                        val screenRect = RectF(
                            southWestPoint.x.toFloat(),
                            northEastPoint.y.toFloat(),
                            northEastPoint.x.toFloat(),
                            southWestPoint.y.toFloat()
                        )
                        // Central 30% of the visible region; leaving it switches following off
                        val centerWidth = screenRect.width() * 0.3f
                        val centerHeight = screenRect.height() * 0.3f
                        val horizontalInset = (screenRect.width() - centerWidth) / 2
                        val verticalInset = (screenRect.height() - centerHeight) / 2
                        val centerRect = RectF(
                            screenRect.left + horizontalInset,
                            screenRect.top + verticalInset,
                            screenRect.right - horizontalInset,
                            screenRect.bottom - verticalInset
                        )
                        // The central box is rotated by the bearing about its center, and mapRect
                        // replaces it with the bounding box of the result. Example: a 1000x2000
                        // screen gives a 300x600 box spanning x 350 to 650 and y 700 to 1300.
                        val matrix = Matrix()
                        matrix.setRotate(mapController!!.getCameraPosition()!!.bearing, centerRect.centerX(), centerRect.centerY())
                        matrix.mapRect(centerRect)
                        if (!centerRect.contains(markerPoint.x.toFloat(), markerPoint.y.toFloat())) {
                            binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                            binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
                        }
                    }
                }
                if (zoomLevel != zoom) {
                    // Unit traces are redrawn when the zoom crosses level 13
                    if (zoomLevel >= 13f && zoom <= 13f || zoomLevel <= 13f && zoom >= 13f) {
                        drawUnitTraces()
                    }
                    zoomLevel = zoom
                }
            }
        })
        // When a unit marker moves, its trace is redrawn, except on tracks maps or when the units
        // handler is disabled.
        mapController!!.setUnitMarkerUpdateListener(object : UnitMarkerUpdateListener {
            override fun onUnitMarkerUpdated(marker: UnitMarker) {
                if (unitRepository.isEnabled && !isTracksMap) {
                    val trace = unitRepository.getTrace(marker.unitId)
                    if (trace != null) {
                        mapController?.removeUnitTrace(trace)
                        mapController?.drawUnitTrace(trace, primaryColor, secondaryColor)
                    }
                }
            }
        })
        // Removing a marker removes its trace whenever the units handler is enabled; this listener
        // does not check isTracksMap.
        mapController!!.setUnitMarkerRemoveListener(object : UnitMarkerRemoveListener {
            override fun onUnitMarkerRemoved(marker: UnitMarker) {
                if (unitRepository.isEnabled) {
                    val trace = unitRepository.getTrace(marker.unitId)
                    if (trace != null) {
                        mapController?.removeUnitTrace(trace)
                    }
                }
            }
        })
        // A new icon generator and unit cluster manager are bound to this engine. Cluster and item
        // clicks go to unitClickListener as it is at click time.
        clusterRenderer = ClusterIconGenerator(applicationContext!!)
        val unitManager = ClusterManager<UnitMarker>(mapController!!)
        clusterManager = unitManager
        unitManager.setIconGenerator(clusterRenderer!!)
        clusterManager?.setClusterClickListener(object : ClusterManager.ClusterClickListener<UnitMarker> {
            override fun onClusterClick(cluster: Cluster<UnitMarker>): Boolean {
                unitClickListener.onMapObjectSelected(cluster)
                return true
            }

            override fun onClusterItemClick(clusterItem: UnitMarker): Boolean {
                unitClickListener.onMapObjectSelected(clusterItem)
                return true
            }
        })
        // Event markers get their own renderer and cluster manager, and their clicks go to
        // eventClickListener.
        eventRenderer = EventRenderer(applicationContext!!)
        val eventManager = EventClusterManager<EventMarker>(mapController!!)
        eventClusterManager = eventManager
        eventManager.setRenderer(eventRenderer!!)
        eventClusterManager?.setClickListener(object : EventClusterManager.OnClickListener<EventMarker> {
            override fun onClusterClick(cluster: Cluster<EventMarker>): Boolean {
                eventClickListener.onMapObjectSelected(cluster)
                return true
            }

            override fun onClusterItemClick(clusterItem: EventMarker): Boolean {
                eventClickListener.onMapObjectSelected(clusterItem)
                return true
            }
        })
    }

    fun isMapInitialized(): Boolean {
        return mapController != null
    }

    /**
     * Both checks need an exact pair of visibilities, so each returns false when both buttons are
     * visible or both are gone.
     */
    fun isRouteButtonShown(): Boolean {
        return binding.refreshButton.visibility == View.GONE && binding.routeButton.visibility == View.VISIBLE
    }

    fun isRefreshButtonShown(): Boolean {
        return binding.refreshButton.visibility == View.VISIBLE && binding.routeButton.visibility == View.GONE
    }

    val cameraPosition: CameraPosition2?
        get() = mapController?.getCameraPosition()

    fun fromScreenPoint(x: Float, y: Float): GeoPoint? {
        return mapController?.fromScreenLocation(x, y)
    }

    /**
     * Draws after one second on the main looper, using whatever engine is attached at that moment.
     */
    fun showEventMarker(eventMarker: EventMarker) {
        Handler(Looper.getMainLooper()).postDelayed({
            mapController?.drawEventMarker(eventMarker)
        }, 1000L)
    }

    fun moveCamera(cameraPosition: CameraPosition2) {
        mapController?.onCameraChanged(cameraPosition)
    }

    /**
     * Both moveTo and animateTo build a CameraPosition2 with the zoom converted to Float and pass
     * it to moveCamera.
     */
    override fun moveTo(lat: Double, lon: Double, zoom: Int) {
        moveCamera(CameraPosition2(lat, lon, zoom.toFloat()))
    }

    override fun animateTo(lat: Double, lon: Double, zoom: Int) {
        moveCamera(CameraPosition2(lat, lon, zoom.toFloat()))
    }

    fun setClustering(enabled: Boolean) {
        clustering = enabled
        clusterManager?.setClusteringEnabled(enabled)
    }

    fun setZoomControlHidden(hidden: Boolean) {
        zoomControlHidden = hidden
        view ?: return
        if (hidden) {
            ViewUtils.hide(binding.zoomControl)
        } else {
            ViewUtils.show(binding.zoomControl)
        }
    }

    fun setEventMarkers(trackMapEventMarker: List<EventMarker>) {
        eventClusterManager?.setItems(trackMapEventMarker)
    }

    fun setUnitMarker(unitMarker: UnitMarker) {
        clusterManager?.setClusterItems(listOf(unitMarker))
    }

    fun setUnitMarkers(unitMarkers: List<UnitMarker>) {
        clusterManager?.setClusterItems(unitMarkers)
        needsRedraw = false
    }

    /**
     * The arguments come longitude first, but GeoRect receives points as (lat, lon).
     */
    fun moveToBounds(lon1: Double, lat1: Double, lon2: Double, lat2: Double, padding: Int) {
        moveToRegion(GeoRect(GeoPoint(lat1, lon1), GeoPoint(lat2, lon2)), padding)
    }

    fun setTripsButtonVisible(visible: Boolean) {
        binding.tripsButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRouteButtonVisible(visible: Boolean) {
        binding.routeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Stores the fix and moves the marker without animation.
     */
    override fun showLocation(location: Location) {
        lastLocation = location
        updateMyLocationMarker(false)
    }

    fun setInteractive(interactive: Boolean) {
        mapController?.setGesturesEnabled(interactive)
    }

    fun setRefreshButtonVisible(visible: Boolean) {
        binding.refreshButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hiding uses invisible, so the address keeps its space in the layout.
     */
    fun setAddressVisible(visible: Boolean) {
        addressVisible = visible
        view ?: return
        if (visible) {
            ViewUtils.show(binding.address)
        } else {
            ViewUtils.setInvisible(binding.address)
        }
    }

    /**
     * Does nothing without both a view and an engine, leaving viewPadding unchanged. The zoom
     * control is hidden once the bottom padding reaches the space between the top controls and the
     * top of the zoom control. Example: height 2000, zoom control 200 and top controls 150 give
     * 1650, so bottom 1700 hides it.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean = false) {
        if (view != null && mapController != null) {
            val totalHeight = view!!.height
            val zoomControlsTop = totalHeight - binding.zoomControl.height
            val availableHeight = zoomControlsTop - binding.topControls.height
            val params = binding.controlsContainer.layoutParams as FrameLayout.LayoutParams
            params.setMargins(left, top, right, bottom)
            if (bottom < availableHeight) {
                if (showZoomButton && !zoomControlHidden) {
                    ViewUtils.show(binding.zoomControl)
                }
            } else {
                ViewUtils.hide(binding.zoomControl)
            }
            mapController?.setMapPadding(left, top, right, bottom, animate)
            view?.requestLayout()
            viewPadding = Pair(top, bottom)
        }
    }

    fun setMapLayer(layer: MapLayer, animate: Boolean) {
        // Passes the session and user from the latest settings, so the layer uses the current
        // session tiles.
        mapController?.initMapLayer(layer, baseUrl, sessionId, userId, animate)
    }

    fun setTopControlsVisible(visible: Boolean) {
        topControlsVisible = visible
        view ?: return
        ViewUtils.setVisible(visible, binding.topControls)
    }

    /**
     * Stored as the location button's view tag. DISABLED means no updates, TRACKING_AND_FOLLOWING
     * keeps the camera on the user, and TRACKING_AT_BACKGROUND moves the marker without
     * recentering.
     */
    private enum class LocationButtonState {
        DISABLED,
        TRACKING_AND_FOLLOWING,
        TRACKING_AT_BACKGROUND
    }

    // Message 0 hides the scale line after inactivity, message 1 keeps the compass rotated with the camera
    class ControllerHandler(private val controllerReference: WeakReference<BaseMapController>) : Handler(Looper.getMainLooper()) {

        /**
         * Ignores messages once the controller is collected or has no view.
         */
        override fun handleMessage(msg: Message) {
            val controller = controllerReference.get() ?: return
            if (controller.view == null) return
            when (msg.what) {
                // More than 5 s after the last touch, the line fades out and the loop stops;
                // otherwise the line is shown and the check repeats every second. Example: a touch
                // at t shows the line around t+200 ms and hides it on the first check after t+5000
                // ms.
                0 -> if (controller.lastTouchTime > 0L) {
                    if (System.currentTimeMillis() - controller.lastTouchTime > 5000L) {
                        controller.animateScaleLine(false)
                        removeMessages(0)
                    } else {
                        if (controller.binding.scaleLine.visibility != View.VISIBLE) {
                            controller.animateScaleLine(true)
                        }
                        sendEmptyMessageDelayed(0, 1000L)
                    }
                }
                // Keeps rotating every 10 ms while the bearing is nonzero, and hides the compass
                // once it reaches 0.
                1 -> if (controller.mapController != null) {
                    val cameraPosition = controller.mapController?.getCameraPosition()
                    if (cameraPosition != null) {
                        if (cameraPosition.bearing != 0f) {
                            controller.rotateCompass(cameraPosition)
                            sendEmptyMessageDelayed(1, 10L)
                        } else {
                            controller.hideCompass()
                        }
                    }
                }
            }
        }
    }
}
