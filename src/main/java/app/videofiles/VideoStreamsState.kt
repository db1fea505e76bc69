/*
 * Round-trips a unit list, a selected index and a boolean through a Bundle for a VideoStreamsView,
 * using the same key layout as VideoFilesState2; apply leaves the view unchanged.
 */
package app.videofiles

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import app.model.UnitModel

class VideoStreamsState : RestorableViewState<VideoStreamsView> {

    private var units = ArrayList<UnitModel>()

    private var selectedIndex = 0

    private var state: Boolean = false
    override fun apply(view: VideoStreamsView, visible: Boolean) {}

    /**
     * A null bundle gives null; otherwise absent values default to an empty list, index 0 and
     * false.
     */
    override fun restoreInstanceState(state: Bundle?): RestorableViewState<VideoStreamsView>? {
        if (state == null) {
            return null
        }
        this.units = state.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        this.selectedIndex = state.getInt(KEY_STATE, 0)
        this.state = state.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, selectedIndex)
        out.putBoolean("KEY_STATE_S", state)
    }

    companion object {

        private val KEY_UNITS = VideoStreamsState::class.java.name + "KeyUnits"

        private val KEY_STATE = VideoStreamsState::class.java.name + "KeyState"
    }

}
