/*
 * Hosts the three unit card configuration screens in one NavHost and gives them a single view
 * model. Each destination collects the same uiState flow and sends events to the same
 * handleUiEvent, so a choice made on one screen shows on the others. The screens move between one
 * another through the passed navController. Only the section list receives onNavigateBack.
 */
package ui.unitcard.configuration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.unitcard.indicators.UnitCardFieldTypeSelectionScreen
import app.unitcard.indicators.UnitCardIndicatorAndSensorTypeSelectionScreen
import app.unitcard.indicators.UnitCardSectionListScreen
import com.jalberix.bravaro.presentation.MainActivity
import viewmodel.UnitCardConfigurationViewModel

@Composable
fun UnitCardConfigurationNavigationGraph(
    navController: NavHostController,
    onNavigateBack: () -> Unit,
) {
    // The cast throws ClassCastException when the current context is not a MainActivity.
    val activity: MainActivity = LocalContext.current as MainActivity
    val component = activity.component

    // viewModel() runs here, outside NavHost, so it is scoped to the surrounding
    // ViewModelStoreOwner, and every destination gets the same instance.
    val unitCardViewModel: UnitCardConfigurationViewModel =
        viewModel(
            factory =
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = component.unitCardConfigurationViewModel() as T
                },
        )

    NavHost(navController = navController, startDestination = "screen_configuration_section_list") {
        composable("screen_configuration_section_list") {
            // collectAsState recomposes this destination whenever the shared state changes.
            val uiState by unitCardViewModel.uiState.collectAsState()
            UnitCardSectionListScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = unitCardViewModel::handleUiEvent,
                onNavigateBack = onNavigateBack,
            )
        }
        composable("screen_field_type_selection") {
            val uiState by unitCardViewModel.uiState.collectAsState()
            UnitCardFieldTypeSelectionScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = unitCardViewModel::handleUiEvent,
            )
        }
        composable("screen_indicator_and_sensor_type_selection") {
            val uiState by unitCardViewModel.uiState.collectAsState()
            UnitCardIndicatorAndSensorTypeSelectionScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = unitCardViewModel::handleUiEvent,
            )
        }
    }
}
