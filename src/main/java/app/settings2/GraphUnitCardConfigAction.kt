/*
 * Zero-argument callback that navigates the held NavController to the
 * "graph_unit_card_configuration" route each time it is invoked.
 */
package app.settings2

import androidx.navigation.NavController

class GraphUnitCardConfigAction(
    private val analyticsTracker: NavController
) : () -> Unit {
    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.navigate("graph_unit_card_configuration")
    }
}
