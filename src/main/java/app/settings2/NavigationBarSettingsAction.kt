package app.settings2

import u4.l_2

/**
 * Each call hands the same fixed key to analyticsTracker and does nothing else.
 */
class NavigationBarSettingsAction(
    private val analyticsTracker: l_2
) : () -> Unit {
    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.S("screen_navigation_bar_settings")
    }
}
