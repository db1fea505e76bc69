package app.geofence.presenter

import android.os.Bundle
import app.state.StateStore

class GeoFenceScreenFactory : StateStore<ScreenState> {

    override fun fromBundle(bundle: Bundle?): StateStore<ScreenState>? {
        if (bundle == null) return null

        return this
    }

    override fun saveState(out: Bundle) {
    }

    override fun onChanged(state: ScreenState, changed: Boolean) {
    }

    companion object
}
