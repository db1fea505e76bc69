/*
 * Zero-argument callback that navigates the held NavController to the
 * "screen_navigation_bar_settings" route each time it is invoked.
 */
package app.settings2

import androidx.navigation.NavController

class NavigationBarSettingsAction(
    private val analyticsTracker: NavController
) : () -> Unit {
    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.navigate("screen_navigation_bar_settings")
    }
}
