package app.monitor

import android.os.Bundle
import app.state.StateStore

/**
 * The dashboard's view state. The dashboard reloads its states and geofences each time it is
 * shown, so this state holds nothing.
 */
class TimelineView2 : StateStore<MonitorView> {
    override fun restore(bundle: Bundle?): StateStore<MonitorView>? = this
    override fun save(out: Bundle) = Unit
    override fun applyTo(view: MonitorView?, isRestored: Boolean) {}
}
