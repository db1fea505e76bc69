/*
 * Saves a list of units, an integer state and a flag into a Bundle and reads them back for
 * VideoFilesView2. restore returns null for a null bundle and otherwise fills each field, using
 * defaults for missing keys. applyTo leaves the view untouched.
 */
package app.videofiles2

import android.os.Bundle
import app.model.UnitModel
import app.state.StateStore

class UnitsSavedState : StateStore<VideoFilesView2> {

    override fun applyTo(view: VideoFilesView2?, restored: Boolean) {
    }

    companion object {

        /**
         * Prefixing the class name keeps these keys apart from other entries in a shared bundle.
         */
        private val KEY_UNITS = """${UnitsSavedState::class.java.name}KeyUnits"""
        private val KEY_STATE = """${UnitsSavedState::class.java.name}KeyState"""
    }


    private var state: Int = 0

    private var units: ArrayList<UnitModel> = ArrayList()

    private var stateSaved = false


    override fun restore(bundle: Bundle?): StateStore<VideoFilesView2>? {
        if (bundle == null) {
            return null
        }
        units = bundle.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        state = bundle.getInt(KEY_STATE, 0)
        stateSaved = bundle.getBoolean("KEY_STATE_S", false)
        return this
    }


    override fun save(outState: Bundle) {
        outState.putParcelableArrayList(KEY_UNITS, units)
        outState.putInt(KEY_STATE, state)
        outState.putBoolean("KEY_STATE_S", stateSaved)
    }
}
