package app.settings2

import u4.l_2

/**
 * Each call hands the fixed password-change key to analyticsTracker.
 */
class PasswordChangeAction(private val analyticsTracker: l_2) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.S("screen_password_change")
    }
}
