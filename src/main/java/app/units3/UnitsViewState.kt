package app.units3

import android.os.Bundle
import app.model.UnitModel
import app.state.StateStore

/**
 * The monitoring list's view state: the first units shown, kept across a view rebuild and shown
 * again at once while the presenter loads fresh ones.
 */
class UnitsViewState : StateStore<UnitHistoryView> {
    private var units: ArrayList<UnitModel>? = null

    fun setUnits(units: ArrayList<UnitModel>) {
        this.units = units
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun restore(bundle: Bundle?): StateStore<UnitHistoryView>? {
        val saved = bundle?.getSerializable(KEY_UNITS) as? ArrayList<UnitModel> ?: return null
        units = saved
        return this
    }

    override fun save(out: Bundle) {
        units?.let { out.putSerializable(KEY_UNITS, it) }
    }

    override fun applyTo(view: UnitHistoryView?, isRestored: Boolean) {
        val shown = units ?: return
        view?.showHistory(shown)
    }

    private companion object {
        const val KEY_UNITS = "UnitsViewStateKeyUnits"
    }
}
