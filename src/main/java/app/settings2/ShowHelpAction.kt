/*
 * Callback that sets the shared help flag to true; nothing here resets it.
 */
package app.settings2

import androidx.compose.runtime.MutableState

class ShowHelpAction(
    private val showHelpState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() = enable()

    private fun enable() {
        showHelpState.value = true
    }
}
