/*
 * Keeps the last unit list across recreation. setUnits stores the list and marks state 2. save and
 * restore move both values through a Bundle under keys built from the class name, and applyTo
 * shows the stored units again only in state 2.
 */
package welmerix

import android.os.Bundle
import app.model.UnitModel
import app.state.StateStore

class WelmeRixState : StateStore<WelmeRixView> {

    private var units: ArrayList<UnitModel> = arrayListOf()

    private var state: Int = 0

    override fun restore(state: Bundle?): StateStore<WelmeRixView>? {

        if (state == null) {
            // Returns null to report that nothing was restored when there is no bundle.
            return null
        }

        units = state.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()

        this.state = state.getInt(KEY_STATE, 0)

        return this
    }

    override fun save(outState: Bundle) {
        outState.putParcelableArrayList(KEY_UNITS, units)
        outState.putInt(KEY_STATE, state)
    }

    override fun applyTo(view: WelmeRixView?, loaded: Boolean) {
        // State 0 does nothing, and a missing key restores as 0.
        when (state) {
            1 -> view?.hashCode()
            2 -> view?.showUnits(units)
        }
    }

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
        this.state = 2
    }

    companion object {
        private val KEY_UNITS = WelmeRixState::class.java.name + "KeyUnits"
        private val KEY_STATE = WelmeRixState::class.java.name + "KeyState"
    }
}
