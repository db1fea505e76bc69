package app.settings2

import s0.v1_2

/**
 * Only ever writes true; repeated calls keep the state true.
 */
class ShowHelpAction(
    private val showHelpState: v1_2<Boolean>
) : () -> Unit {

    override fun invoke() = enable()

    private fun enable() {
        showHelpState.value = true
    }
}
