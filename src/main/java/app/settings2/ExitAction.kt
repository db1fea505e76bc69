/*
 * Zero-argument callback that sends BackEvent through onEvent each time it is invoked.
 */
package app.settings2

class ExitAction(
    private val onEvent: (SettingsEvent) -> Unit
) : () -> Unit {

    override fun invoke() = emitEvent()

    private fun emitEvent() {
        onEvent(SettingsEvent.BackEvent)
    }
}
