/*
 * Holds a unit list, an integer state and a playing flag for VideoTimelineView, and round-trips
 * them through a Bundle. save writes each value under a fixed key, and restore reads the same keys
 * back into this instance.
 */
package app.video

import android.os.Bundle
import app.state.StateStore
import app.model.UnitModel

class TimelineState : StateStore<VideoTimelineView> {
    companion object {
        private val KEY_UNITS = TimelineState::class.java.name + "KeyUnits"
        private val KEY_STATE = TimelineState::class.java.name + "KeyState"
    }

    private var state = 0
    private var units: ArrayList<UnitModel> = ArrayList()
    private var playing = false

    override fun applyTo(view: VideoTimelineView?, isPlaying: Boolean) {

    }

    /**
     * A null bundle returns null rather than this instance. A missing unit list becomes an empty
     * list, and a missing state or flag becomes 0 or false.
     */
    override fun restore(bundle: Bundle?): StateStore<VideoTimelineView>? {
        if (bundle == null) {
            return null
        } else {
            units = bundle.getParcelableArrayList<UnitModel>(KEY_UNITS) ?: ArrayList()
            state = bundle.getInt(KEY_STATE, 0)
            playing = bundle.getBoolean("KEY_STATE_S", false)
            return this
        }
    }

    override fun save(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        // Writes the state field, so a restored instance keeps the saved state.
        out.putInt(KEY_STATE, state)
        out.putBoolean("KEY_STATE_S", playing)
    }
}
