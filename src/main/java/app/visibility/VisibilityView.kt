/*
 * onCreateView injects the view model from the activity's component, then hosts a Compose
 * navigation graph with two routes. Both screens share one uiState collected from the view model
 * and send their events to it. The NavHostController made in composition is copied to a field so
 * handleBack can pop the mode route. The composition is disposed when the view tree's lifecycle is
 * destroyed.
 */
package app.visibility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.ui.theme.AppTheme
import app.utils.ViewUtils
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity

/**
 * The work list screens over the monitoring list: the units in it ([ContentVisibilityScreen]) and
 * how it is made ([VisibilityModeScreen]). Closing them tells the list (VisibilityEvent.Hidden).
 */
class VisibilityView : Controller() {

    /**
     * Set by the component's inject call in onCreateView; it must be set before setContent
     * composes, since the content reads it at once.
     */
    lateinit var viewModel: VisibilityViewModel

    private var navController: NavHostController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val activity = activity as MainActivity
        activity.component.inject(this)
        return ComposeView(activity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // The field copy is refreshed on each recomposition of this block;
                    // rememberNavController keeps returning the same controller.
                    val navController = rememberNavController().also { navController = it }
                    val uiState by viewModel.uiState.collectAsState()
                    NavHost(navController, startDestination = CONTENT) {
                        composable(CONTENT) {
                            // Leaving the content screen saves first through close, while opening
                            // the mode screen stays inside this NavHost.
                            ContentVisibilityScreen(
                                uiState = uiState,
                                handleUiEvent = viewModel::handleUiEvent,
                                navigateBack = { close() },
                                onSelectModeClick = { navController.navigate(MODE) },
                                onHideKeyBoard = { ViewUtils.hideKeyboard(activity) },
                            )
                        }
                        composable(MODE) {
                            VisibilityModeScreen(
                                uiState = uiState,
                                handleUiEvent = viewModel::handleUiEvent,
                                navigateBack = { navController.popBackStack() },
                            )
                        }
                    }
                }
            }
        }
    }

    /** Stores the chosen work list, then leaves and the list loads again; a failed store stays here. */
    private fun close() {
        // The activity is read inside the callback, because the save can finish after the
        // controller has detached; the safe cast then gives null and nothing is dispatched.
        viewModel.save {
            (activity as? MainActivity)?.navigationState?.dispatch(VisibilityEvent.Hidden)
            router.popController(this)
        }
    }

    override fun handleBack(): Boolean {
        val nav = navController ?: return false
        // Back from the content route returns false and is left to the router, so it does not pass
        // through close.
        return if (nav.currentDestination?.route == MODE) nav.popBackStack() else false
    }

    private companion object {
        const val CONTENT = "content_visibility"
        const val MODE = "visibility_mode"
    }
}
