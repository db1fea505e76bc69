/*
 * Implements StateStore without keeping any state: restore returns this object for any non-null
 * bundle, and save and applyTo do nothing.
 */
package app.geofence.presenter

import android.os.Bundle
import app.state.StateStore

class GeoFenceScreenFactory : StateStore<DescriptionView> {

    override fun restore(bundle: Bundle?): StateStore<DescriptionView>? {
        if (bundle == null) return null

        return this
    }

    override fun save(out: Bundle) {
    }

    override fun applyTo(view: DescriptionView?, isRestored: Boolean) {
    }

    companion object
}
