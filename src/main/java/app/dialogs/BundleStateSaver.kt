package app.dialogs

import android.os.Bundle
import app.state.StateStore

/**
 * Keeps no state: restore returns itself, and applyTo and save do nothing.
 */
class BundleStateSaver: StateStore<ItemListView> {
    override fun restore(savedInstanceState: Bundle?): StateStore<ItemListView> {
        return this
    }

    override fun applyTo(target: ItemListView?, restored: Boolean) {
    }

    override fun save(outState: Bundle) {

    }
}
