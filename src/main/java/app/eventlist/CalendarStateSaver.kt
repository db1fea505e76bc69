package app.eventlist

import android.os.Bundle
import app.state.StateStore

class CalendarStateSaver : StateStore<UnitEventsView> {

    /**
     * Holds no state: restoring hands back this same instance and saving writes nothing to the
     * bundle.
     */
    override fun restoreState(state: Bundle?): StateStore<UnitEventsView>? = this

    override fun saveState(state: Bundle) {

    }

    override fun onViewChanged(view: UnitEventsView?, attached: Boolean) {

    }
}
