/*
 * Keeps a file URI and an integer state for a TimelineListener across a Bundle. restore reads both
 * keys and returns itself, or null when there is no bundle, while save writes only the URI.
 */
package app.video

import android.os.Bundle
import app.state.StateStore

class PlaybackFileState : StateStore<TimelineListener> {

    companion object {
        /**
         * The keys are prefixed with the class name so they are unlikely to clash with other
         * entries in a shared bundle.
         */
        private val KEY_FILE_URI = PlaybackFileState::class.java.name + "KeyFileUri"
        private val KEY_STATE = PlaybackFileState::class.java.name + "KeyState"
    }

    private var fileUri: String? = null
    private var state: Int = 0

    override fun restore(bundle: Bundle?): StateStore<TimelineListener>? {
        if (bundle == null) {
            return null
        }
        // A missing key yields 0.
        state = bundle.getInt(KEY_STATE, 0)
        fileUri = bundle.getString(KEY_FILE_URI)
        return this
    }

    override fun save(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
    }

    override fun applyTo(view: TimelineListener?, bundleRestored: Boolean) {
        if (state == 1 && view != null) {
            view.hashCode()
        }
    }

}
