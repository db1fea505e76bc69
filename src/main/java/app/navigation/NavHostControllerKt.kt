package app.navigation

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

/**
 * Creates a [NavHostController] whose state is saved and restored with the composition.
 *
 * @param navigators navigators to add to this NavController
 */
@Composable
fun rememberNavController(
    vararg navigators: Navigator<out NavDestination>
): NavHostController {
    val context = LocalContext.current
    // The navigators are inputs to rememberSaveable, so passing a different set drops the saved
    // controller and builds a new one.
    val navController = rememberSaveable(*navigators, saver = rememberNavControllerSaver(context)) {
        createNavController(context)
    }

    // On every recomposition, add the given navigators to the NavController.
    for (navigator in navigators) {
        // This runs on every recomposition, so re-adding a navigator that is already registered
        // must leave the controller usable.
        navController.navigatorProvider.addNavigator(navigator)
    }
    return navController
}

/**
 * Restore builds a fresh controller with the same navigators before applying the saved Bundle, so
 * restored and new controllers start out alike.
 */
private fun rememberNavControllerSaver(context: Context): Saver<NavHostController, Bundle> =
    Saver(
        save = { controller -> controller.saveState() },
        restore = { savedState -> createNavController(context).apply { restoreState(savedState) } }
    )

/**
 * Both the first creation and every restore go through this, so the three navigators below are
 * always present.
 */
private fun createNavController(context: Context): NavHostController = NavHostController(context).configureNavController()

private fun NavHostController.configureNavController(): NavHostController = apply {
    // Of the three, only NavGraphNavigator receives the controller's own navigatorProvider.
    navigatorProvider.addNavigator(NavGraphNavigator(navigatorProvider))
    navigatorProvider.addNavigator(ComposeNavigator())
    navigatorProvider.addNavigator(DialogNavigator())
}
