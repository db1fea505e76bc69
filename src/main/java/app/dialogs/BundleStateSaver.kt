package app.dialogs

import android.os.Bundle
import state.StateStore

/**
 * Keeps no state: attach returns itself, and restore and save do nothing.
 */
class BundleStateSaver: StateStore<ItemListView> {
    override fun attach(savedInstanceState: Bundle?): StateStore<ItemListView> {
        return this
    }

    override fun restore(target: ItemListView?, restored: Boolean) {
    }

    override fun save(outState: Bundle) {

    }
}
