/*
 * Hosts the settings flow as a Compose navigation graph inside a Conductor controller.
 * `onCreateView` composes the graph and gives it callbacks that send settings events back to the
 * host: pushing account or login screens, toggling the bottom bar and badge on the current
 * `RootView`, and showing or hiding errors through the activity. `navController` is only assigned
 * during composition, so `onBackPressed` depends on the view having been composed first.
 */
package app.settings2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.accountsui.AccountsController
import app.loginui.LoginScreen
import app.presentation.root.RootView
import base.BaseController
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import settings.navigation.SettingsNavigationGraph
import app.ui.theme.AppTheme

class SettingsController : BaseController() {

    /**
     * Resolved on first use and then cached; throws if the host activity is not a `MainActivity`.
     */
    private val activity by lazy {
        hostActivity as? MainActivity
            ?: error("Controller is not attached to activity")
    }

    // navigation
    private lateinit var navController: NavHostController

    /**
     * `isSubScreen` is the inverse of `isReplacingFragments`, so both callers here, passing false,
     * push sub-screens.
     */
    private fun openFragment(
        fragment: Controller,
        isReplacingFragments: Boolean
    ) = activity.pushController(fragment, isSubScreen = !isReplacingFragments)

    /**
     * Does nothing when the current controller is not a `RootView`.
     */
    private fun setCurrentFragmentEnabled(isEnabled: Boolean) {
        (currentController()
            as? RootView)?.animateBottomView(isEnabled, 0L)
    }

    private fun hideSettingsBadge() {
        (currentController()
            as? RootView)
            ?.hideSettingsBadge()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View = ComposeView(activity).apply {
        // Ties disposal of the composition to destruction of the view tree's lifecycle.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.background),
                contentAlignment = Alignment.TopStart
            ) {
                AppTheme {
                    // `rememberNavController` returns the same instance across recompositions, so
                    // reassigning the field keeps it pointing at that one controller.
                    navController = rememberNavController()
                    // `onShowError` receives a string resource id, which is resolved with
                    // `getString` before display.
                    SettingsNavigationGraph(
                        navController = navController,
                        onHideSettingsBadge = { hideSettingsBadge() },
                        onToggleBottomNavigationBarVisibility = { setCurrentFragmentEnabled(it) },
                        onLogoutSuccess = { openFragment(fragment = AccountsController(), isReplacingFragments = false) },
                        onNoAccounts = { openFragment(fragment = LoginScreen(), isReplacingFragments = false) },
                        onShowError = {
                            activity.showErrorMessage(activity.getString(it))
                        },
                        onHideError = {
                            activity.hideLoadError()
                        }
                    )
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        val route = navController.currentDestination
            ?.route

        // At `"screen_settings"` nothing happens, yet true is still returned, so the back event is
        // always consumed here.
        if (route != "screen_settings") navController.navigateUp()
        return true
    }
}
