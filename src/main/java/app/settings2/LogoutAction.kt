package app.settings2

import u4.l_2

class LogoutAction(
    private val analyticsTracker: l_2,
    private val onEvent: (SettingsEvent) -> Unit
) : () -> Unit {
    override fun invoke() = logout()

    /**
     * The key goes to analyticsTracker before LogoutEvent is emitted.
     */
    private fun logout() {
        analyticsTracker.S("screen_logout")
        onEvent(SettingsEvent.LogoutEvent)
    }
}
