package app.settings2

import u4.l_2

/**
 * Each call passes one constant key to analyticsTracker; it takes no arguments.
 */
class GraphUnitCardConfigAction(
    private val analyticsTracker: l_2
) : () -> Unit {
    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.S("graph_unit_card_configuration")
    }
}
