/*
 * Fulfils the state-store contract with no-ops: restore returns this same instance, and nothing is
 * saved or applied.
 */
package app.dialogs

import android.os.Bundle
import app.state.StateStore

class TemplatesViewState : StateStore<TemplateListView> {
    override fun restore(savedInstanceState: Bundle?): StateStore<TemplateListView> {
        return this
    }

    override fun save(outState: Bundle) {
    }

    override fun applyTo(view: TemplateListView?, retainInstance: Boolean) {
    }
}
