/*
 * Saves and restores a file URI and an integer state in a Bundle, under keys prefixed with this
 * class's name; a state missing from the Bundle reads back as 0.
 */
package app.videofiles

import android.os.Bundle
import app.state.StateStore

class VideoFilesState : StateStore<VideoFilesView2> {
    private var fileUri: String? = null

    override fun applyTo(view: VideoFilesView2?, restored: Boolean) {
        if (state == 1) {
            view?.apply {

            }
        }
    }

    override fun restore(outState: Bundle?): StateStore<VideoFilesView2>? {
        // With no Bundle there is nothing to restore, so null is returned and the fields keep
        // their values.
        outState ?: return null
        fileUri = outState.getString(KEY_FILE_URI)
        state = outState.getInt(KEY_STATE, 0)
        return this
    }

    override fun save(out: Bundle) {
        out.putString(KEY_FILE_URI, fileUri)
        out.putInt(KEY_STATE, state)
    }

    private var state: Int = 0

    companion object {
        private val KEY_STATE = VideoFilesState::class.java.name + "KeyState"
        private val KEY_FILE_URI = VideoFilesState::class.java.name + "KeyFileUri"

    }
}
