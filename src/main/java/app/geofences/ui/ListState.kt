package app.geofences.ui

import android.os.Bundle
import app.state.StateStore
import model.GeoFence2

/**
 * The geofence page's selection: the selected geofence and its row (-1 for none). The page reads
 * it back itself when the next list arrives, so applying it to the view does nothing.
 */
class ListState : StateStore<GeoFenceListView> {
    var selectedItem: GeoFence2? = null
    var selectedPosition: Int = -1

    @Suppress("DEPRECATION")
    override fun restore(bundle: Bundle?): StateStore<GeoFenceListView>? {
        if (bundle == null) return null
        selectedItem = bundle.getParcelable(KEY_ITEM)
        selectedPosition = bundle.getInt(KEY_POSITION, -1)
        return this
    }

    override fun save(out: Bundle) {
        out.putParcelable(KEY_ITEM, selectedItem)
        out.putInt(KEY_POSITION, selectedPosition)
    }

    override fun applyTo(view: GeoFenceListView?, isRestored: Boolean) {
    }

    private companion object {
        val KEY_ITEM = ListState::class.java.name + ".item"
        val KEY_POSITION = ListState::class.java.name + ".position"
    }
}
