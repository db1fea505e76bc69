/*
 * Hosts the track player in a Compose view. It gets TrackPlayerViewModel from the app component
 * and sends it Initialize for the given parameters. It then draws the view model's state either as
 * the all-events list or as a column holding the map, the event info, the unit parameters and the
 * player. The Google map view follows the screen's lifecycle. Once the map is ready, view model
 * callbacks place the unit marker and the event markers, and the track line is redrawn whenever
 * the map or the timeline elements change.
 */
package app.trackplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import app.track.unitparameters.UnitParameters
import app.trackevents.AllEventsScreen
import app.trackevents.EventInfo
import app.ui.theme.AppTheme
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.presentation.MainActivity
import track.promo.TrackTutorialController
import track.ui.TrackPlayerParametersUiModel

/**
 * The track player screen, pushed over the tracks tab once a track is built: the map with the
 * loaded track, its events and the unit at the playback point, the unit parameters card and the
 * player (timeline and playback control). Back closes it.
 */
class TrackPlayerController(
    val parameters: TrackPlayerParametersUiModel? = null,
    val cardConfiguration: TrackCardConfigurationDomain? = null,
) : Controller() {

    /**
     * Set each time the composition obtains the view model, and null until the view is first
     * created.
     */
    var viewModel: TrackPlayerViewModel? = null
        private set

    /** The player's map, once it is ready. */
    var map: GoogleMap? by mutableStateOf(null)
        private set

    /**
     * The single marker at the playback point. Each new position replaces it rather than adding
     * another.
     */
    private var unitMarker: Marker? = null
    /**
     * Kept so that a redraw can remove the previous line first.
     */
    private var trackLine: Polyline? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Throws ClassCastException if the hosting activity is not MainActivity, whose component
        // supplies the view model.
        val component = (activity as MainActivity).component
        return ComposeView(container.context).apply {
            // Keeps the composition alive until the view tree's lifecycle is destroyed, not merely
            // until the view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The factory ignores modelClass and always returns the component's view model, so
                // it serves only TrackPlayerViewModel.
                val factory = object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        @Suppress("UNCHECKED_CAST")
                        return component.trackPlayerViewModel() as T
                    }
                }
                // With this key, the view model store hands back the same instance on later
                // compositions instead of creating a new one.
                val playerViewModel = viewModel(TrackPlayerViewModel::class.java, key = "track_player", factory = factory)
                viewModel = playerViewModel
                // Runs again only when parameters changes. A controller built without parameters
                // or without a card configuration never sends Initialize.
                LaunchedEffect(parameters) {
                    if (parameters != null && cardConfiguration != null) {
                        playerViewModel.onUiEvent(PlayerUiEvent.Initialize(parameters, cardConfiguration))
                    }
                }
                // Reading uiState.value below makes the screen recompose on every new state.
                val uiState = playerViewModel.readOnlyStateFlow.collectAsState()
                // Switches between the all-events list and the player column. It is remembered, so
                // it resets when the composition is disposed.
                var allEventsShown by remember { mutableStateOf(false) }
                // Draws the track once onMapReady has set map, and again whenever the timeline
                // elements change. While map is null, nothing is drawn.
                LaunchedEffect(map, uiState.value.timelineElements) { map?.let { drawTrack(it, playerViewModel) } }
                AppTheme {
                    if (allEventsShown) {
                        AllEventsScreen(
                            uiState = uiState,
                            navigateBack = { allEventsShown = false },
                            onEventSelected = { event ->
                                playerViewModel.selectEvent(event)
                                event.from?.timeMs?.let { playerViewModel.scrollToTime(it) }
                                allEventsShown = false
                            },
                        )
                    } else {
                        Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
                            val mapContext = LocalContext.current
                            val lifecycle = LocalLifecycleOwner.current.lifecycle
                            // One MapView for the life of the composition, so the lifecycle calls
                            // and getMapAsync all reach the same view.
                            val mapView = remember { MapView(mapContext) }
                            // Adding an observer replays the lifecycle events up to the current
                            // state. This means ON_CREATE, and with it getMapAsync, still reaches
                            // the map when the screen is already started or resumed.
                            DisposableEffect(lifecycle, mapView) {
                                val observer = LifecycleEventObserver { _, event ->
                                    when (event) {
                                        Lifecycle.Event.ON_CREATE -> {
                                            mapView.onCreate(null)
                                            mapView.getMapAsync { onMapReady(it, playerViewModel) }
                                        }
                                        Lifecycle.Event.ON_START -> mapView.onStart()
                                        Lifecycle.Event.ON_RESUME -> mapView.onResume()
                                        Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                                        Lifecycle.Event.ON_STOP -> mapView.onStop()
                                        else -> {}
                                    }
                                }
                                lifecycle.addObserver(observer)
                                // The observer does not forward ON_DESTROY. Instead, the map view
                                // is destroyed here, when the effect leaves the composition or its
                                // keys change.
                                onDispose {
                                    lifecycle.removeObserver(observer)
                                    mapView.onDestroy()
                                }
                            }
                            // The map takes whatever height the event info, unit parameters and
                            // player below it leave over (weight 1f).
                            AndroidView(
                                modifier = Modifier.fillMaxWidth().weight(1f),
                                factory = { mapView },
                            )
                            // The event info card is shown only while an event is selected.
                            if (uiState.value.selectedEvent != null) EventInfo(uiState)
                            UnitParameters(uiState.value, playerViewModel::onUiEvent)
                            // The report action passes only the tapped unit's id. The all-events
                            // and events actions first hand the choice to the view model, then
                            // switch to the list screen.
                            TrackPlayer(
                                uiState = uiState,
                                handleUiEvent = playerViewModel::onUiEvent,
                                onTutorial = { router.pushController(RouterTransaction.with(TrackTutorialController())) },
                                onLegend = {},
                                onExecuteReport = { unit, _, _ -> router.pushController(RouterTransaction.with(app.dialogs.ReportFragment(listOf(unit.id)))) },
                                onAllEvents = {
                                    playerViewModel.showAllEvents()
                                    allEventsShown = true
                                },
                                onEvents = { events ->
                                    playerViewModel.showEvents(events)
                                    allEventsShown = true
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    /** The unit follows the playback point; the track's events are marked where they start. */
    private fun onMapReady(googleMap: GoogleMap, playerViewModel: TrackPlayerViewModel) {
        // Because map is Compose state, setting it here restarts the effect that draws the track.
        map = googleMap
        // Each position removes the previous unit marker, adds a new one above the other markers
        // (z-index 30) and moves the camera there without animation.
        playerViewModel.getTrack { position ->
            unitMarker?.remove()
            val at = LatLng(position.latitude, position.longitude)
            unitMarker = googleMap.addMarker(MarkerOptions().position(at).zIndex(30f))
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(at))
        }
        playerViewModel.getTrackEvents { events ->
            events.forEach { event ->
                val from = event.from ?: return@forEach
                // Events with no start point, or with a missing coordinate, get no marker. All
                // others are marked at their start, titled with the event text.
                if (from.latitude != null && from.longitude != null) {
                    googleMap.addMarker(MarkerOptions().position(LatLng(from.latitude, from.longitude)).title(event.text))
                }
            }
        }
    }

    /** The loaded track points, as one line. */
    private fun drawTrack(googleMap: GoogleMap, playerViewModel: TrackPlayerViewModel) {
        // Points without a position are dropped. For example, three points where the middle one
        // has no position give a two-point line.
        val points = playerViewModel.trackPlayerParameters.trackPoints.mapNotNull { point ->
            point.position?.let { LatLng(it.latitude, it.longitude) }
        }
        // The old line is removed first so that redraws never stack. With no points, nothing is
        // drawn and trackLine becomes null.
        trackLine?.remove()
        trackLine = if (points.isEmpty()) null else googleMap.addPolyline(PolylineOptions().addAll(points).width(3f))
    }

    /**
     * Returning true tells the router the back press is handled after this controller is popped.
     */
    override fun handleBack(): Boolean {
        router.popController(this)
        return true
    }
}
