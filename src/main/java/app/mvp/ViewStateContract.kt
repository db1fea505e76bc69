package app.mvp

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * What a controller with a view state offers to ViewStateFactory: the view state it keeps,
 * a new one on first creation, the restoring flag, and onVisibilityChanged after a kept or
 * saved view state has been applied again (true when the instance was kept in memory).
 */
interface ViewStateContract<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> {
    fun getViewState(): VS?
    fun setViewState(viewState: VS)
    fun setRestored(restored: Boolean)
    fun createViewState(): VS
    fun onVisibilityChanged(visible: Boolean)
}
