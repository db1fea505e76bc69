/*
 * Zero-argument callback that navigates the given NavController to the "graph_faq" route on each
 * call.
 */
package app.settings2

import androidx.navigation.NavController

class FaqAction(private val analyticsTracker: NavController) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.navigate("graph_faq")
    }
}
