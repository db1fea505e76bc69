package app.state

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * A view state that can be saved to and restored from the view's bundle. restore returns the
 * state to use (or null to keep a new one); applyTo shows the state on the view.
 */
interface StateStore<V : MvpView> : ViewState<V> {
    fun restore(bundle: Bundle?): StateStore<V>?
    fun save(out: Bundle)
    fun applyTo(view: V?, isRestored: Boolean)

    override fun apply(view: V?, retained: Boolean) = applyTo(view, retained)
}
