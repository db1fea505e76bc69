package app.settings2

import u4.l_2

/**
 * Each call hands the fixed user-message key to analyticsTracker.
 */
class UserMessageAction(private val analyticsTracker: l_2) : () -> Unit {
    override fun invoke() = navigate()

    private fun navigate() {
        analyticsTracker.S("graph_user_message")
    }
}
