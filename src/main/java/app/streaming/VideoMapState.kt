/*
 * Keeps saved units, an int state and a boolean flag across a Bundle round trip. save writes all
 * three, and restore reads them back with an empty list, 0 and false as defaults.
 */
package app.streaming

import android.os.Bundle
import app.model.UnitModel
import app.state.StateStore

class VideoMapState : StateStore<VideoMapView> {
    private var savedUnits: ArrayList<UnitModel> = arrayListOf()
    private var state: Int = 0
    private var stateFlag: Boolean = false

    override fun restore(savedState: Bundle?): StateStore<VideoMapView>? {
        // A null bundle returns null instead of this store and leaves the fields as they were.
        if (savedState == null) return null

        savedUnits = savedState.getParcelableArrayList(KEY_UNITS) ?: arrayListOf()
        state = savedState.getInt(KEY_STATE, 0)
        stateFlag = savedState.getBoolean("KEY_STATE_S", false)

        return this
    }

    override fun save(out: Bundle) {
        out.apply {
            putParcelableArrayList(KEY_UNITS, savedUnits)
            putInt(KEY_STATE, state)
            putBoolean("KEY_STATE_S", stateFlag)
        }
    }

    override fun applyTo(view: VideoMapView?, isFresh: Boolean) {

    }

    companion object {
        /**
         * These keys are prefixed with the class's full name, while the flag uses a plain literal
         * key.
         */
        private val KEY_UNITS = VideoMapState::class.java.name + "KeyUnits"
        private val KEY_STATE = VideoMapState::class.java.name + "KeyState"
    }
}
