/*
 * Records whether the notifications screen is shown through markShown and markHidden; restore
 * returns this same instance when a saved bundle exists and null otherwise.
 */
package notifications2

import android.os.Bundle
import app.state.StateStore
import notifications2.NotificationsContract.NotificationsView

/**
 * Stores notifications screen's last shown state.
 */
class NotificationsViewState : StateStore<NotificationsView> {

    companion object {
        private val KEY_TEMPLATES = NotificationsContract::class.java.name + "KeyTemplates"
    }

    /**
     * Set to 1 by markShown and back to 0 by markHidden.
     */
    private var shownState = 0

    fun markShown() {
        shownState = 1
    }

    fun markHidden() {
        shownState = 0
    }

    override fun save(out: Bundle) {
    }

    override fun restore(savedInstanceState: Bundle?): StateStore<NotificationsView>? {
        if (savedInstanceState == null) {
            return null
        }
        return this
    }

    override fun applyTo(view: NotificationsView?, isRestored: Boolean) {

    }
}
