package app.presentation.root

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** The root screen keeps no view state of its own: its presenter redraws tabs and badges. */
class RootViewState : ViewState<RootView> {
    override fun apply(view: RootView, retained: Boolean) {}
}
