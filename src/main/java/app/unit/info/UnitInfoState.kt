/*
 * Reads one int from a Bundle under a key built from this class's name plus a fixed suffix.
 * restore returns null when there is no bundle, and applyTo leaves the view unchanged.
 */
package app.unit.info

import android.os.Bundle
import app.state.StateStore

class UnitInfoState : StateStore<UnitInfoView> {
    private var stateValue = 0
    override fun applyTo(view: UnitInfoView?, isRestored: Boolean) {

    }

    override fun restore(bundle: Bundle?): StateStore<UnitInfoView>? {
        if (bundle == null) return null
        // A missing key reads as 0.
        stateValue = bundle.getInt(STATE_KEY, 0)
        return this
    }

    override fun save(out: Bundle) {
        out.putInt(STATE_KEY, 0)
    }

    companion object {
        private val STATE_KEY = UnitInfoState::class.java.name + "KeyState"
    }

}
