package app.settings2

import u4.l_2

/**
 * Each call passes one constant key to analyticsTracker; no other effect.
 */
class UnitInfoTabSettingsAction(
    private val analyticsTracker: l_2
) : () -> Unit {

    override operator fun invoke() {
        navigate()
    }

    private fun navigate() {
        analyticsTracker.S("screen_unit_info_tab_settings")
    }
}
