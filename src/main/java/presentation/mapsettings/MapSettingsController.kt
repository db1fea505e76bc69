/*
 * Hosts the map settings Compose screen in a Conductor controller. When the view is created, the
 * controller injects its view model from the activity's component and returns a ComposeView that
 * draws MapSettingsScreen in the app theme. Going back calls ViewUtils.onScreenClosed and then
 * pops this controller, and retained is passed on as notifyChange.
 */
package presentation.mapsettings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.di.AppComponent
import app.ui.theme.AppTheme
import app.utils.ViewUtils
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import javax.inject.Inject

class MapSettingsController(private val retained: Boolean = false) : Controller() {

    /**
     * The bundle is ignored, so retained is false here.
     */
    constructor(args: Bundle) : this()

    val settingsComponent: AppComponent by lazy {
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        return@lazy (context as MainActivity).component
    }

    /**
     * Set by inject in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mapSettingsViewModel: MapSettingsViewModel

    /**
     * Throws IllegalStateException if activity is null; the lazy value is then not cached.
     */
    private val context: Activity by lazy {
        return@lazy this.activity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        settingsComponent.inject(this)
        return ComposeView(context).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    MapSettingsScreen(
                        viewModel = mapSettingsViewModel,
                        navigateBack = {
                            ViewUtils.onScreenClosed(context as MainActivity)
                            router.popCurrentController()
                        }, notifyChange = retained
                    )
                }
            }
        }
    }

    companion object
}
