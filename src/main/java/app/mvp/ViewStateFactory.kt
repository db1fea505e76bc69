package app.mvp

import android.os.Bundle
import android.view.View
import app.state.StateStore
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * Presenter binding plus the view state: a view state kept by the controller is applied again to
 * each new view; a new one is created the first time and, after the process was recreated, filled
 * from the saved view bundle and applied. Either way the contract hears onVisibilityChanged once.
 */
class ViewStateFactory<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>>(
    private val contract: ViewStateContract<V, P, VS>
) : MvpController.PresenterLifecycleListener<V, P>() {

    private var newViewState = false

    override fun postCreateView(controller: Controller, view: View) {
        super.postCreateView(controller, view)
        val viewState = contract.getViewState()
        newViewState = viewState == null
        if (viewState == null) contract.setViewState(contract.createViewState())
        else apply(controller, viewState, true)
    }

    /** A view state created new (nothing kept or saved to restore) is announced once the view is attached. */
    override fun postAttach(controller: Controller, view: View) {
        super.postAttach(controller, view)
        if (!newViewState) return
        newViewState = false
        contract.onVisibilityChanged(false)
    }

    override fun onSaveViewState(controller: Controller, outState: Bundle) {
        when (val viewState = contract.getViewState()) {
            is StateStore<*> -> viewState.save(outState)
            is RestorableViewState<*> -> viewState.saveInstanceState(outState)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreViewState(controller: Controller, savedViewState: Bundle) {
        if (!newViewState) return
        newViewState = false
        val restored = when (val viewState = contract.getViewState()) {
            is StateStore<*> -> viewState.restore(savedViewState)
            is RestorableViewState<*> -> viewState.restoreInstanceState(savedViewState)
            else -> null
        } as VS? ?: return
        contract.setViewState(restored)
        apply(controller, restored, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun apply(controller: Controller, viewState: VS, retained: Boolean) {
        contract.setRestored(true)
        viewState.apply(controller as V, retained)
        contract.setRestored(false)
        contract.onVisibilityChanged(retained)
    }
}
