package app.mvp

import android.os.Handler
import android.os.Looper
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Presenter base: attachView calls onAttachView, detachView calls onStop and drops the view.
 * runOnView runs an action on the main thread and only while a view is attached.
 */
abstract class BasePresenter<V : MvpView> : MvpPresenter<V> {

    private var attachedView: V? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun attachView(view: V) {
        attachedView = view
        onAttachView(view)
    }

    override fun detachView() {
        if (attachedView != null) onStop()
        attachedView = null
    }

    @Deprecated("Mosby 3 form", ReplaceWith("detachView()"))
    override fun detachView(retainInstance: Boolean) = detachView()

    override fun destroy() {}

    open fun onAttachView(view: V) {}

    open fun onStop() {}

    fun view(action: V.() -> Unit) = runOnView(action)

    fun runOnView(action: (V) -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) attachedView?.let(action)
        else mainHandler.post { attachedView?.let(action) }
    }
}
