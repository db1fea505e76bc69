/*
 * Builds the settings section's navigation host inside MainActivity. It first gets six view models
 * from the activity's component, then maps string routes to screens and nested graphs. The view
 * models are created once at this level and passed down, so the settings list, password change,
 * feedback email and logout destinations share one SettingsViewModel. On first composition, a
 * route pending in that view model is opened, and the logout screen can store its own route there.
 */
package settings.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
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
import androidx.navigation.compose.rememberNavController
import app.email.EmailIntentFactory
import app.feedback.ToastHelper
import app.bralavia.BralaViaViewModel
import app.bralavia.showScreen
import app.login.accounts.AccountListDialog
import app.login.accounts.AccountListViewModel
import app.settings.logout.LogoutScreen
import app.settings2.SettingsScreen
import app.settings2.SettingsViewModel
import app.usermessage.UserMessageNavigationGraph
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import presentation.mapsettings.MapSettingsScreen
import presentation.mapsettings.MapSettingsViewModel
import settings.navigationbar.NavigationBarSettingsScreen
import settings.navigationbar.NavigationBarSettingsViewModel
import settings.passwordchange.PasswordChangeScreen
import passwordchange.PasswordChangeViewModel
import ui.unitcard.configuration.UnitCardConfigurationNavigationGraph

/**
 * The caller owns navController and the outer callbacks; logout success, no accounts and error
 * show/hide pass unchanged to the logout destination.
 */
@Composable
fun SettingsNavigationGraph(
    navController: NavHostController,
    onHideSettingsBadge: () -> Unit,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit,
) {
    // Precondition: this must be composed inside MainActivity, or the cast throws
    // ClassCastException.
    val mainActivity = LocalContext.current as MainActivity
    val appComponent = mainActivity.component

    // viewModel() keeps one instance per ViewModelStoreOwner, so the factory runs only when none
    // exists yet. It ignores modelClass and casts the component's result to T, so each component
    // method must return the declared type.
    val settingsViewModel: SettingsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) : T {
            return appComponent.settingsViewModel() as T
        }
    })
    val mapSettingsViewModel: MapSettingsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return appComponent.mapSettingsViewModel() as T
        }
    })
    val navigationBarSettingsViewModel: NavigationBarSettingsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return appComponent.navigationBarSettingsViewModel() as T
        }
    })
    val bralaViaViewModel: BralaViaViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return appComponent.bralaViaViewModel() as T
        }
    })
    val passwordChangeViewModel: PasswordChangeViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return appComponent.passwordChangeViewModel() as T
        }
    })
    // The account list view model serves the logout destination, named logoutViewModel here.
    val logoutViewModel: AccountListViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>) : T {
            return appComponent.accountListViewModel() as T
        }
    })

    // Opens a destination left pending by the settings view model, then clears it
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once per entry into composition, not on recomposition.
        // Clearing after navigating keeps a later recreation of this graph from reopening the same
        // route.
        settingsViewModel.pendingToken?.let {
            navController.navigate(route = it)
            settingsViewModel.setPendingPushToken(null)
        }
    }

    // Route strings must match exactly those passed to navigate(), such as "screen_logout" stored
    // below.
    NavHost(
        navController = navController,
        startDestination = "screen_settings",
    ) {
        composable(route = "screen_settings") {
            // Runs in the composition body, so it fires on each recomposition. The list shows the
            // bottom bar (true) and every other destination hides it (false).
            onToggleBottomNavigationBarVisibility(true)
            SettingsScreen(
                navController = navController,
                uiState = settingsViewModel.state.collectAsState().value,
                handleUiEvent = settingsViewModel::handleUiEvent,
                onHideSettingsBadge = onHideSettingsBadge,
            )
        }
        composable(route = "graph_map_settings") {
            onToggleBottomNavigationBarVisibility(false)
            MapSettingsScreen(
                navigateBack = { navController.popBackStack() },
                viewModel = mapSettingsViewModel,
            )
        }
        composable(route = "screen_navigation_bar_settings") {
            onToggleBottomNavigationBarVisibility(false)
            NavigationBarSettingsScreen(
                navController = navController,
                uiState = navigationBarSettingsViewModel.uiState.collectAsState().value,
                handleUiEvent = navigationBarSettingsViewModel::onUiEvent,
            )
        }
        // Nested graphs get their own rememberNavController, so their inner back stack is separate
        // and leaving them pops the outer controller.
        composable(route = "graph_unit_card_configuration") {
            onToggleBottomNavigationBarVisibility(false)
            // Called in the composition body, so it runs on each recomposition of this
            // destination, not only once per visit.
            settingsViewModel.trackCardSettingsOpened()
            UnitCardConfigurationNavigationGraph(
                navController = rememberNavController(),
                onNavigateBack = { navController.popBackStack() },
            )
        }
        composable(route = "screen_unit_info_tab_settings") {
            onToggleBottomNavigationBarVisibility(false)
            showScreen(
                navigateBack = { navController.popBackStack() },
                viewModel = bralaViaViewModel,
            )
        }
        composable(route = "screen_password_change") {
            onToggleBottomNavigationBarVisibility(false)
            // The password screen gets the whole controller plus both its own and the settings
            // view model's event handlers.
            PasswordChangeScreen(
                onBack = navController,
                state = passwordChangeViewModel.state.collectAsState().value,
                onEvent = passwordChangeViewModel::handleUiEvent,
                onSettingsViewModelEvent = settingsViewModel::handleUiEvent,
            )
        }
        composable(route = "graph_user_message") {
            onToggleBottomNavigationBarVisibility(false)
            UserMessageNavigationGraph(
                navController = rememberNavController(),
                onNavigateBack = { navController.popBackStack() },
            )
        }
        // This destination draws nothing: it opens the chooser for the feedback email once, then
        // goes back to the list.
        composable(route = "graph_faq") {
            onToggleBottomNavigationBarVisibility(false)
            // startActivity returns as soon as the chooser is launched, so the pop below follows
            // at once and the user comes back to the list.
            LaunchedEffect(Unit) {
                try {
                    mainActivity.startActivity(
                        Intent.createChooser(
                            /* target = */ EmailIntentFactory.feedbackEmailIntent(mainActivity, settingsViewModel.userName),
                            /* title = */ mainActivity.getString(R.string.feedback),
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // ActivityNotFoundException means no app could take the intent, so a toast
                    // replaces the chooser.
                    ToastHelper.showToast(
                        /* context = */ mainActivity,
                        /* message = */ mainActivity.getString(R.string.no_email_client_installed),
                    )
                }
                // Runs after both success and the caught failure, so this route never stays on the
                // back stack.
                navController.popBackStack()
            }
        }
        composable(route = "screen_logout") {
            onToggleBottomNavigationBarVisibility(false)
            // Passes false for AccountListDialog.SHOW_LOGOUT on every composition of this
            // destination, before LogoutScreen reads uiState.
            logoutViewModel.setDialogVisible(AccountListDialog.SHOW_LOGOUT, false)
            // onSaveSubDestination stores "screen_logout", the same string as this route. When the
            // graph is next composed, the startup effect can navigate straight back here.
            LogoutScreen(
                navController = navController,
                uiState = logoutViewModel.uiState.collectAsState().value,
                handleUiEvent = logoutViewModel::handleUiEvent,
                onSaveSubDestination = { settingsViewModel.setPendingPushToken("screen_logout") },
                onLogoutSuccess = onLogoutSuccess,
                onNoAccounts = onNoAccounts,
                onShowError = onShowError,
                onHideError = onHideError,
            )
        }
    }
}
