/*
 * Runs a two-screen map settings flow. A nested navigation graph starts at the main list and
 * pushes a layer picker, with the current map type carried in the route. Both destinations share
 * one view model, so a layer picked in the picker reaches the main list through the settings flow
 * it collects. The main list reads the settings and the trace availability as Compose state. Each
 * toggle writes back through a view model setter together with notifyChange, and a lifecycle
 * helper asks the view model to reset its settings when the owner reaches ON_STOP.
 */
package presentation.mapsettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.interval.SwitchItem
import app.tracking.MapTypeFormatter
import app.ui.appbar.AppBar
import app.ui.button.AppSelectionButton
import app.ui.theme.ThemeColors
import br.rastreasul.rastreasul.R

@Composable
fun MapSettingsScreen(
    navigateBack: () -> Unit,
    viewModel: MapSettingsViewModelBase,
    notifyChange: Boolean = false,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)

    ) {
        // The controller is remembered so its back stack survives recomposition. It belongs only
        // to this graph, so popBackStack in the layer screen returns to "main" and does not leave
        // the outer screen.
        val navController = rememberNavController()
        NavHost(navController = navController, "main") {
            composable("main") {
                // "main" is the start destination, so back from here goes to the caller's
                // navigateBack and not to this nested controller.
                AllMapSettingsScreen(
                    navigateBack = {
                        navigateBack()
                    },
                    viewModel = viewModel,
                    onMapLayerClick = { navController.navigate("layers/$it") },
                    notifyChange = notifyChange,
                )
            }
            composable("layers/{layerId}") {
                // The route argument arrives as a string. If it is missing, the null falls back to
                // map type 0 below; for example, "layers/2" gives 2.
                val layerId = it.arguments?.getString("layerId")?.toInt()
                // notifyChange is passed on here as withAnimation.
                MapLayersScreen(
                    mapType = layerId ?: 0,
                    viewModel = viewModel,
                    onNavigateUp = { navController.popBackStack() },
                    withAnimation = notifyChange
                )
            }
        }
    }
}

@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // rememberUpdatedState keeps the newest lambda without restarting the effect. The observer,
    // registered once, therefore always calls the latest onEvent after recomposition.
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
    // Keying on the owner re-registers the observer when the owner changes. onDispose removes the
    // old observer first, so one owner's events are not delivered twice.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = LifecycleEventObserver { owner, event ->
            eventHandler.value(owner, event)
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun AllMapSettingsScreen(
    navigateBack: () -> Unit,
    viewModel: MapSettingsViewModelBase,
    onMapLayerClick: (Int) -> Unit,
    notifyChange: Boolean = false,
) {
    // This call runs on every recomposition of this function, before the flows below are
    // collected.
    viewModel.observeSettings()
    // The value can be null until the view model emits. The switches below are drawn only once it
    // is non-null, while the layer button is drawn right away.
    val settings = viewModel.getSettingsFlow().collectAsState()
    val isUnitTraceShown =
        viewModel.getClusteringAvailability().collectAsState()

    // System back is routed to navigateBack, the same path the app bar button takes.
    BackHandler {
        navigateBack()
    }

    // When the lifecycle owner reaches ON_STOP, resetSettings is called, for example when the app
    // goes to the background while this screen is shown.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            viewModel.resetSettings()
        }
    }

    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.map_settings),
                onBackClick = { navigateBack() },
            )
        },
        backgroundColor = ThemeColors.current.background
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This is computed even while settings are still null, so the layer button always
            // renders. The same map type is the id placed in the "layers/{layerId}" route.
            val currentMapType = settings.value?.currentMapLayer ?: 0
            AppSelectionButton(
                text = stringResource(R.string.map_layer),
                optionText = MapTypeFormatter.titleOf(
                    currentMapType,
                    LocalContext.current.resources
                ),
                onClick = {
                    onMapLayerClick(currentMapType)
                }
            )
            settings.value?.let { settings ->
                if (viewModel.isMapTypeAllowed(currentMapType)) {
                    SwitchItem(
                        title = stringResource(R.string.map_traffic),
                        checked = settings.isUseGoogleTraffic,
                        onCheckedChange = { viewModel.setTraffic(it, notifyChange) }
                    )
                }

                SwitchItem(
                    title = stringResource(R.string.units_icons),
                    checked = settings.isUseIcon,
                    onCheckedChange = { viewModel.setUnitIcon(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.units_names),
                    checked = settings.isUseUnitName,
                    onCheckedChange = { viewModel.setUnitNames(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.setting_driver_names),
                    checked = settings.isUseDriverName,
                    onCheckedChange = { viewModel.setDriverNames(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.group_units),
                    checked = settings.isClustering,
                    onCheckedChange = { viewModel.setUnitGrouping(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.unit_trace),
                    checked = settings.isUseUnitTrace && isUnitTraceShown.getTraceAvailability(),
                    enabled = isUnitTraceShown.getTraceAvailability(),
                    onCheckedChange = { viewModel.setUnitTrace(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.geofences),
                    checked = settings.isShowGeofences,
                    onCheckedChange = { viewModel.setGeoFences(it, notifyChange) }
                )

                SwitchItem(
                    title = stringResource(R.string.zoom_buttons),
                    checked = settings.isShowZoomButton,
                    onCheckedChange = { viewModel.setUnitLabels(it, notifyChange) }
                )
            }
        }
    }
}

/**
 * Reads the collected Boolean. Both the checked and the enabled values of the trace switch go
 * through it, so they come from the same state read.
 */
private fun State<Boolean>.getTraceAvailability() = this.value
