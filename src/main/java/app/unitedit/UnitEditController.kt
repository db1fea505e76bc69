/*
 * Hosts the unit editor inside a Conductor controller: onCreateView injects the view model, passes
 * it the unit from the arguments, and returns a ComposeView whose NavHost switches between the
 * edit form and the icon library. Both routes read the same uiState flow, so an icon picked in the
 * library shows in the form after the pop. Back presses are split: handleBack pops the icon route
 * itself and leaves every other case to the router.
 */
package app.unitedit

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
import app.model.UnitModel
import app.ui.theme.AppTheme
import app.unitedit.icons.UnitIconScreen
import app.unitedit.icons.model.EventGroup
import app.unitedit.icons.model.UiEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import unitedit.BralaViaViewModel
import unitedit.UnitEditViewModel

/** The unit editor: the unit's name and icon rotation, and its icon chosen from the library. */
class UnitEditController(args: Bundle) : Controller(args) {

    /**
     * The unit goes into the arguments Bundle because Conductor recreates controllers through the
     * Bundle constructor, which then reads it back in onCreateView.
     */
    constructor(unit: UnitModel) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    lateinit var viewModel: UnitEditViewModel

    private var navController: NavHostController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val activity = activity as MainActivity
        // Injection fills the lateinit viewModel, so it has to run before the unit is handed over
        // below; reading the field earlier throws.
        activity.component.inject(this)
        @Suppress("DEPRECATION")
        args.getParcelable<UnitModel>(KEY_UNIT)?.let { viewModel.onUiEvent(BralaViaViewModel.UnitSelected(it)) }
        return ComposeView(activity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // The remembered controller is copied into the field so that handleBack, which
                    // runs outside composition, can inspect the current route.
                    val navController = rememberNavController().also { this@UnitEditController.navController = it }
                    val uiState by viewModel.uiState.collectAsState()
                    NavHost(navController, startDestination = EDIT) {
                        composable(EDIT) {
                            UnitEditScreen(
                                uiState = uiState,
                                handleUiEvent = viewModel::onUiEvent,
                                onIconClick = { navController.navigate(ICONS) },
                                navigateBack = { router.popController(this@UnitEditController) },
                            )
                        }
                        composable(ICONS) {
                            UnitIconScreen(
                                uiState = EventGroup(uiState.name, uiState.iconUrl, uiState.icons),
                                handleUiEvent = { event ->
                                    when (event) {
                                        UiEvent.Init -> viewModel.onUiEvent(BralaViaViewModel.LoadIcons)
                                        is UiEvent.IconSelected -> {
                                            // The change is sent before popping, so the form finds
                                            // the new icon already in uiState when it comes back.
                                            viewModel.onUiEvent(BralaViaViewModel.IconChanged(event.url, event.iconName, event.isRotatable))
                                            navController.popBackStack()
                                        }
                                    }
                                },
                                navigateBack = { navController.popBackStack() },
                            )
                        }
                    }
                }
            }
        }
    }

    override fun handleBack(): Boolean {
        val nav = navController ?: return false
        // Returning false on the edit route, or before composition has set navController, lets the
        // router pop this controller.
        return if (nav.currentDestination?.route == ICONS) nav.popBackStack() else false
    }

    private companion object {
        const val KEY_UNIT = "UnitEditController.unit"
        const val EDIT = "unit_edit"
        const val ICONS = "unit_icons"
    }
}
