/*
 * Releases the AndroidSound when Compose disposes this effect result, then reports DisposeEvent
 * through onEvent.
 */
package app.settings2

import app.ringtone.AndroidSound
import androidx.compose.runtime.DisposableEffectResult

class DisposableEffectHandler(
    private val subscriptionHandle: AndroidSound,
    private val onEvent: (SettingsEvent) -> Unit
) : DisposableEffectResult {

    override fun dispose() {
        // subscriptionHandle is non-null, so this block always runs.
        subscriptionHandle?.let {
            it.release()
            // The event is sent only after release() returns.
            onEvent(SettingsEvent.DisposeEvent)
        }
    }
}
