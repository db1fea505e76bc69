package app.settings2

import s0.v1_2

/**
 * Never sets the state back to false; repeated calls leave it true.
 */
class ShowBadgeAction(private val showBadgeState: v1_2<Boolean>) : () -> Unit {
    override fun invoke() = enable()

    private fun enable() {
        showBadgeState.value = true
    }
}
