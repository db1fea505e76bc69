/*
 * Callback that sets the shared Boolean state to true; nothing here resets it.
 */
package app.settings2

import androidx.compose.runtime.MutableState

class ShowBadgeAction(private val showBadgeState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = enable()

    private fun enable() {
        showBadgeState.value = true
    }
}
