/*
 * Builds the navigation host for the track flow, starting on the setup screen and offering a unit
 * selection screen. Both view models are created once here rather than per destination, so they
 * keep their state across navigation between the two screens. Opening unit selection hides the
 * bottom bar and preselects the setup's current unit. Picking a unit sends it back to the setup
 * view model as SetUnit. Returning to setup shows the bar again.
 */
package track.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.presentation.MainActivity
import track.TrackSetupScreen
import track.TrackEvent
import track.TrackSetupViewModel
import track.UnitSelectionScreen
import track.ui.TimeRange
import track.ui.TrackPlayerParametersUiModel
import unitselection.AppUnitSelectionViewModel
import unitselection.ActionType

@Composable
fun TrackNavigationGraph(
    navController: NavHostController,
    onToggleBottomNavigationBarVisibility : (Boolean) -> Unit,
    openDateTimePicker: (TimeRange) -> Unit,
    openTrackPlayer: (TrackPlayerParametersUiModel, TrackCardConfigurationDomain) -> Unit,
){
    // Requires a MainActivity host; any other context makes this cast throw.
    val activity = LocalContext.current as MainActivity

    val trackSetupViewModel: TrackSetupViewModel =
        viewModel(
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory ignores modelClass and always returns the component's instance,
                    // hence the unchecked cast.
                    return activity.component.trackSetupViewModel() as T
                }
            },
        )


    // The "tracks" key keeps this instance apart from other AppUnitSelectionViewModel instances in
    // the same store.
    val unitSelectionViewModel: AppUnitSelectionViewModel =
        viewModel(
            key = "tracks",
            factory = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return activity.component.appUnitSelectionViewModel() as T
                }
            },
        )

    NavHost(
        navController = navController,
        startDestination = "screen_track_setup",
    ) {
        composable("screen_track_setup") {
            // Keyed on Unit, so it runs once each time this destination enters composition, not on
            // every recomposition.
            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(true)
            }
            TrackSetupScreen(
                navController = navController,
                uiState = trackSetupViewModel.uiStateFlow.collectAsState().value,
                handleUiEvent = trackSetupViewModel::onUiEvent,
                openDateTimePicker = openDateTimePicker,
                openTrackPlayer = openTrackPlayer,
            )
        }
        composable("screen_unit_selection") {

            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(false)
                // Reads a one-time snapshot: no unit gives an empty list, and a unit with id 7
                // gives [7].
                val selected = trackSetupViewModel.uiStateFlow.value.unit?.let { listOf(it.id) }.orEmpty()
                unitSelectionViewModel.handleUiEvent(ActionType.SetPreselected(selected))
            }

            // The selection screen's result reaches the setup screen only through the shared
            // trackSetupViewModel.
            UnitSelectionScreen(
                navController = navController,
                uiState = unitSelectionViewModel.state.collectAsState().value,
                handleUiEvent = unitSelectionViewModel::handleUiEvent,
                onUnitSelected = {
                    trackSetupViewModel.onUiEvent(TrackEvent.SetUnit(it))
                },
            )
        }

    }

}
