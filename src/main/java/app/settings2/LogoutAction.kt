/*
 * On each call, navigates to "screen_logout" first and only then sends LogoutEvent through
 * onEvent, always in that order.
 */
package app.settings2

import androidx.navigation.NavController

class LogoutAction(
    private val analyticsTracker: NavController,
    private val onEvent: (SettingsEvent) -> Unit
) : () -> Unit {
    override fun invoke() = logout()

    private fun logout() {
        analyticsTracker.navigate("screen_logout")
        onEvent(SettingsEvent.LogoutEvent)
    }
}
