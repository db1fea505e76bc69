/*
 * Zero-argument callback that navigates the held NavController to the
 * "screen_unit_info_tab_settings" route each time it is invoked.
 */
package app.settings2

import androidx.navigation.NavController

class UnitInfoTabSettingsAction(
    private val analyticsTracker: NavController
) : () -> Unit {

    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.navigate("screen_unit_info_tab_settings")
    }
}
