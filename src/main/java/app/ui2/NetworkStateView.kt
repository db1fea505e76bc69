package app.ui2

import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * MVP view for network state; both callbacks do nothing by default.
 */
interface NetworkStateView : MvpView {
    fun setNetworkAvailable(available: Boolean) {}
    fun setOfflineMode(offline: Boolean) {}
}
