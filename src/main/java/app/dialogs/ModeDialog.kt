package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.tags.eventTags
import app.tags.tagList
import com.bluelinelabs.conductor.Controller

/**
 * Asks which event type a saved clip is tagged with. A tap hands the type's code to the callback
 * and closes the dialog.
 */
class ModeDialog : Controller {

    enum class Mode {
        MODE_PLAYBACK
    }

    interface Callback {
        fun onTagSelected(tag: String)
    }

    private var callback: Callback? = null
    private var mode: Mode = Mode.MODE_PLAYBACK

    constructor(args: Bundle) : super(args)

    constructor(callback: Callback, mode: Mode) : super() {
        this.callback = callback
        this.mode = mode
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View = tagList(container.context, eventTags(container.context), null) { tag ->
        callback?.onTagSelected(tag)
        router.popController(this)
    }
}
