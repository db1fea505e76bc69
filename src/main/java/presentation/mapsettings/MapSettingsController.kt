package presentation.mapsettings

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.a4_2
import app.di.AppComponent
import app.ui.theme.AppTheme
import app.utils.ViewUtils
import com.jalberix.bravaro.presentation.MainActivity
import d6.d_2

/**
 * The Bundle constructor ignores its args, so retained is always false there.
 */
class MapSettingsController(private val retained: Boolean = false) : d_2() {

    constructor(args: Bundle) : this()

    val settingsComponent: AppComponent by lazy {
        return@lazy (context as MainActivity).component
    }

    lateinit var mapSettingsViewModel: MapSettingsViewModel

    /**
     * Throws IllegalStateException if f4() returns null; the lazy value is then not cached.
     */
    private val context: Activity by lazy {
        return@lazy this.f4() ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun R4(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Must run before the content is composed, or reading the lateinit mapSettingsViewModel
        // throws.
        settingsComponent.inject(this)
        return ComposeView(context).apply {
            setViewCompositionStrategy(a4_2.c_2)
            setContent {
                AppTheme {
                    MapSettingsScreen(
                        viewModel = mapSettingsViewModel,
                        onDismissClick = {
                            ViewUtils.onScreenClosed(context as MainActivity)
                            v4().O()
                        }, retained = retained
                    )
                }
            }
        }
    }

    companion object
}
