/*
 * Keeps no calendar state: restore returns this same instance for any bundle, while save and
 * applyTo do nothing.
 */
package app.eventlist

import android.os.Bundle
import app.state.StateStore

class CalendarStateSaver : StateStore<UnitEventsView> {

    override fun restore(bundle: Bundle?): StateStore<UnitEventsView>? = this

    override fun save(out: Bundle) {

    }

    override fun applyTo(view: UnitEventsView?, isRestored: Boolean) {

    }
}
