package app.settings2

import u4.l_2

/**
 * Each call hands the fixed map-settings key to analyticsTracker.
 */
class MapSettingsAction(private val analyticsTracker: l_2) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.S("graph_map_settings")
    }
}
