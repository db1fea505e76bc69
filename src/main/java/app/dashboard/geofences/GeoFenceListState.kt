/*
 * Saves and restores one integer in a Bundle; restore returns null without a saved bundle, and
 * applyTo leaves the view unchanged.
 */
package app.dashboard.geofences

import android.os.Bundle
import app.state.StateStore

class GeoFenceListState : StateStore<GeoFenceListView> {

    private var keyState = 0

    companion object {
        /**
         * Built from the class name plus a suffix, so the key does not collide with other entries
         * in the shared Bundle.
         */
        private val KEY = GeoFenceListState::class.java.name + "KeyState"
    }

    override fun restore(savedState: Bundle?): StateStore<GeoFenceListView>? {
        if (savedState == null) {
            return null
        }
        // Falls back to 0 when the key is missing.
        keyState = savedState.getInt(KEY, 0)
        return this
    }

    override fun save(outState: Bundle) {
        outState.putInt(KEY, keyState)
    }

    override fun applyTo(view: GeoFenceListView?, active: Boolean) {
        // Nothing to apply to the view
    }
}
