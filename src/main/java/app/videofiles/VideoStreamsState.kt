package app.videofiles

import android.os.Bundle
import ao.a_2
import app.model.UnitModel

/**
 * Saves units, index and a flag to a Bundle and restores them. A null bundle returns null.
 */
class VideoStreamsState : a_2<VideoStreamsView> {

    private var units = ArrayList<UnitModel>()

    private var selectedIndex = 0

    private var state: Boolean = false
    override fun b(view: VideoStreamsView, visible: Boolean) {}

    override fun a(state: Bundle?): a_2<VideoStreamsView>? {
        if (state == null) {
            return null
        }
        this.units = state.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        // Missing keys fall back to an empty list, index 0 and false.
        this.selectedIndex = state.getInt(KEY_STATE, 0)
        this.state = state.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun c(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, 2)
        out.putBoolean("KEY_STATE_S", state)
    }

    companion object {

        /**
         * The class name prefix keeps these keys apart from other keys in the same Bundle.
         */
        private val KEY_UNITS = VideoStreamsState::class.java.name + "KeyUnits"

        private val KEY_STATE = VideoStreamsState::class.java.name + "KeyState"
    }

}
