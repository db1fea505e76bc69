/*
 * Zero-argument callback that navigates the held NavController to the "graph_map_settings" route
 * when invoked.
 */
package app.settings2

import androidx.navigation.NavController

class MapSettingsAction(private val analyticsTracker: NavController) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.navigate("graph_map_settings")
    }
}
