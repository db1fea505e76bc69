/*
 * Callback that sets the shared thanks flag to true; nothing here resets it.
 */
package app.settings2

import androidx.compose.runtime.MutableState

class ShowThanksAction(
    private val showThanksState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() = enable()

    private fun enable() {
        showThanksState.value = true
    }
}
