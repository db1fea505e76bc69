package app.ui2

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Presenter contract for ScreenView that also handles ScreenEvents, adding title, counter,
 * loading, update and refresh operations.
 */
interface ScreenPresenter : MvpPresenter<ScreenView>, ScreenEvents {

    fun setTitle(titleRes: Int)
    fun setCounter(count: Int)
    fun clearContentView()
    fun showLoadingScreen()
    fun onStart()
    fun stopUpdates()
    fun refreshData()
}
