/*
 * Adds view-state storage to BaseFragment. The ViewStateContract setters store the state and the
 * restored flag, and ViewStateFactory, built from this controller, is returned as the presenter
 * factory lifecycle listener. It also copies text to the clipboard and confirms with a success
 * message.
 */
package app.ui2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import br.rastreasul.rastreasul.R
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.bravaro.presentation.MainActivity
import app.mvp.ViewStateContract
import app.mvp.ViewStateFactory
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class BaseViewStateFragment<V : MvpView, P : MvpPresenter<V>, VS: ViewState<V>> :
    BaseFragment<V, P>, ViewStateContract<V, P, VS> {

    private var state: VS? = null

    /** The view state as subclasses read it; null until setViewState. */
    @get:JvmName("currentViewState")
    val viewState: VS?
        get() = state

    private var restored = false

    constructor()

    constructor(args: Bundle): super(args)

    fun copyToClipboard(text: String?, label: String?) {
        val clipboard: ClipboardManager? = this.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        // With no clipboard service the copy is skipped, but the confirmation message below is
        // still shown.
        clipboard?.setPrimaryClip(clip)
        (activity as MainActivity).showSuccessMessage("${activity?.getString(R.string.copied)}")
    }

    override fun setViewState(viewState: VS) {
        this.state = viewState
    }

    override fun setRestored(restored: Boolean) {
        this.restored = restored
    }

    override fun getViewState(): VS? {
        return state
    }

    override fun onVisibilityChanged(visible: Boolean) {

    }

    /**
     * The factory receives this controller, so it can call back into setViewState and setRestored.
     */
    override fun createPresenterFactory(): Controller.LifecycleListener = ViewStateFactory(this)
}
