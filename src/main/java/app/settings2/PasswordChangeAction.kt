/*
 * Zero-argument callback that navigates the held NavController to the "screen_password_change"
 * route when invoked.
 */
package app.settings2

import androidx.navigation.NavController

class PasswordChangeAction(private val analyticsTracker: NavController) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.navigate("screen_password_change")
    }
}
