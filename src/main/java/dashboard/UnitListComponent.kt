package dashboard

import android.os.Bundle
import app.state.StateStore

/**
 * The state list's view state. The fragment keeps its state and units in the view's bundle
 * itself, so this state holds nothing.
 */
class UnitListComponent : StateStore<UnitListView> {
    override fun restore(bundle: Bundle?): StateStore<UnitListView>? = this
    override fun save(out: Bundle) = Unit
    override fun applyTo(view: UnitListView?, isRestored: Boolean) {}
}
