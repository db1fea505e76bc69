/*
 * View state for PdfViewFragment. It keeps the file path and replays it to the view through
 * showTitle. Only the path is saved to the bundle.
 */
package app.dialogs

import android.os.Bundle
import app.state.StateStore

class SavedFileState : StateStore<TitleView> {

    private var fileUri: String? = null

    private var state = STATE_IDLE

    /**
     * A null bundle returns null, meaning there is nothing to restore. The state key is never
     * written by save, so restore falls back to idle.
     */
    override fun restore(bundle: Bundle?): StateStore<TitleView>? {
        if (bundle == null) return null
        fileUri = bundle.getString(SavedFileState.keyFileUri)
        state = bundle.getInt(SavedFileState.keyState, SavedFileState.STATE_IDLE)
        return this
    }

    override fun save(out: Bundle) {
        out.putString(SavedFileState.keyFileUri, fileUri)
    }

    /**
     * The path reaches the view only in the idle state.
     */
    override fun applyTo(view: TitleView?, isRestored: Boolean) {
        when (state) {
            SavedFileState.STATE_IDLE -> view?.showTitle(fileUri)
            SavedFileState.STATE_ACTIVE -> view?.hashCode()
        }
    }

    fun setFileUri(fileUri: String) {
        this.fileUri = fileUri
    }

    companion object SavedFileStateCompanion {

        private const val STATE_IDLE = 0

        private const val STATE_ACTIVE = 1

        /**
         * Keys are prefixed with the class name to avoid clashes with other entries in the same
         * bundle.
         */
        private val keyFileUri = SavedFileState::class.java.name + "KeyFileUri"

        private val keyState = SavedFileState::class.java.name + "KeyState"

    }

}
