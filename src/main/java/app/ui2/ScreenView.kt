package app.ui2

import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * MVP view contract for the loader, content refresh and clearing, counter and title.
 */
interface ScreenView : MvpView {
    fun showLoader()
    fun refreshScreen()
    fun clearContent()
    fun showCounter(count: Int, total: Int)
    fun showTitle(titleRes: Int)
}
