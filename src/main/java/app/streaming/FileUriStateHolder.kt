/*
 * Carries a file URI string and an integer state through a Bundle save/restore cycle. The keys are
 * prefixed with the class name. restore returns null when there is no bundle; otherwise it fills
 * both fields and returns itself. applyTo does nothing unless state is 1.
 */
package app.streaming

import android.os.Bundle
import app.state.StateStore

class FileUriStateHolder : StateStore<VideoMapView2> {
    private var fileUri: String? = null
    private var state: Int = 0

    override fun restore(state: Bundle?): StateStore<VideoMapView2>? {
        if (state == null) {
            return null
        }
        fileUri = state.getString(KEY_FILE_URI)
        // A missing key restores state as 0.
        this.state = state.getInt(KEY_STATE, 0)
        return this
    }

    override fun save(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
        out.putInt(KEY_STATE, state)
    }

    override fun applyTo(view: VideoMapView2?, forceUpdate: Boolean) {
        if (state != 1) {
            return
        }
        view?.hashCode()
    }

    companion object {
        private val KEY_FILE_URI = FileUriStateHolder::class.java.name + "KeyFileUri"
        private val KEY_STATE = FileUriStateHolder::class.java.name + "KeyState"
    }
}
