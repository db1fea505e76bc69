package app.settings2

import s0.v1_2

/**
 * Only ever writes true; calling it again leaves the state true.
 */
class ShowThanksAction(
    private val showThanksState: v1_2<Boolean>
) : () -> Unit {

    override fun invoke() = enable()

    private fun enable() {
        showThanksState.value = true
    }
}
