package unitlist

import android.os.Bundle
import app.state.StateStore

/**
 * The geofence unit list's view state. The fragment keeps its geofence and units in the view's
 * bundle itself, so this state holds nothing.
 */
class UnitListModel : StateStore<UnitListView> {
    override fun restore(bundle: Bundle?): StateStore<UnitListView>? = this
    override fun save(out: Bundle) = Unit
    override fun applyTo(view: UnitListView?, isRestored: Boolean) {}
}
