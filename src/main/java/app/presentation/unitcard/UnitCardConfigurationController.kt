/*
 * Hosts the unit-card configuration navigation graph inside a Conductor controller through a
 * ComposeView. onCreateView injects dependencies via the activity's component, logs an analytics
 * event when an entry point was given, then builds the Compose tree, which assigns navController.
 * handleBack lets the graph's own back stack take presses on every route except the section list.
 * The graph's exit callback dispatches a navigation action, hides the keyboard and pops this
 * controller.
 */
package app.presentation.unitcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.di.AppComponent
import app.ui.theme.AppTheme
import app.ui2.AppModule
import app.usecase.AnalyticsPostEvent
import app.utils.ViewUtils
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.presentation.MainActivity
import ui.unitcard.configuration.UnitCardConfigurationNavigationGraph

class UnitCardConfigurationController(
    private val source: UnitCardEntryPoint? = null
) : Controller() {
    /**
     * Resolved on first use from the hosting activity, so it must not be read before the
     * controller is attached.
     */
    private val settingsDelegate: AppComponent by lazy {
        mainActivity().component
    }

    /**
     * Throws IllegalStateException if first read while activity is null or is not a MainActivity.
     * After one success the instance is cached for this controller's life.
     */
    private val mainActivityDelegate: MainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    private fun mainActivity(): MainActivity {
        return mainActivityDelegate
    }

    fun settingsStore(): AppComponent {
        return settingsDelegate
    }

    /**
     * Read only after inject(this) in onCreateView. If it is still unset then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var analyticsPostEvent: AnalyticsPostEvent

    /**
     * Assigned only when the content composes, so a back press arriving before the first
     * composition throws UninitializedPropertyAccessException in handleBack.
     */
    private lateinit var navController: NavHostController

    private fun trackCardSettingsEvent(cameFromWhere: String) {
        analyticsPostEvent(AnalyticsEvent("card_settings", "card_settings_param", cameFromWhere))
    }

    private fun popBackToMain() {
        mainActivity().navigationState.dispatch(DefaultNavigationListener)
    }

    /**
     * Empty AppModule object used as the action that popBackToMain dispatches.
     */
    object DefaultNavigationListener: AppModule {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        settingsStore().inject(this)

        // A null source skips the event. CAME_FROM_PROMO, for example, sends "promo" as the
        // card_settings_param value.
        source?.let { trackCardSettingsEvent(it.value) }

        val view = ComposeView(mainActivity())
        // Disposes the composition when the view tree's lifecycle owner is destroyed rather than
        // on view detach.
        view.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        view.setContent {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
            ) {
                AppTheme {
                    // Reassigned on each recomposition of this scope, but remember keeps the same
                    // controller instance.
                    navController = rememberNavController()

                    UnitCardConfigurationNavigationGraph(navController) {
                        // The back-to-main event is dispatched and the keyboard hidden before this
                        // controller is popped.
                        popBackToMain()
                        ViewUtils.hideKeyboard(activity)
                        router.popCurrentController()
                    }
                }
            }
        }
        return view
    }

    override fun handleBack(): Boolean {
        val route = navController.currentDestination?.route
        // Returning false on the list route leaves the back press to the Router. Any other route
        // navigates up inside the graph and consumes the press.
        return if (route == "screen_configuration_section_list") {
            false
        } else {
            navController.navigateUp()
            true
        }
    }
}
