/*
 * Zero-argument callback that navigates the held NavController to the "graph_user_message" route
 * when invoked.
 */
package app.settings2

import androidx.navigation.NavController

class UserMessageAction(private val analyticsTracker: NavController) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.navigate("graph_user_message")
    }
}
