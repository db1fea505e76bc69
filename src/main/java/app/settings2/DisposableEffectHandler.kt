package app.settings2

import app.subscription.SubscriptionHandle
import s0.m0_2

class DisposableEffectHandler(
    private val subscriptionHandle: SubscriptionHandle,
    private val onEvent: (SettingsEvent) -> Unit
) : m0_2 {

    override fun dispose() {
        // subscriptionHandle is non-null, so this block always runs; LogoutEvent is sent before
        // DisposeEvent.
        subscriptionHandle?.let {
            it.release()
            onEvent(SettingsEvent.LogoutEvent)
            onEvent(SettingsEvent.DisposeEvent)
        }
    }
}
