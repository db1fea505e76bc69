package notifications2

import app.mvp.MvpPresenter
import app.ui2.NetworkStateView
import app.ui2.ScreenEvents
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.ServerTime

/**
 * Describes application behaviour in Notifications2 screen.
 *
 * Contains 2 parts:
 * - [NotificationsView] - defines all possible actions that can be taken by view and
 * all possible results of these actions.
 * - [NotificationsPresenter] - all possible actions that can be taken by presenter.
 */
interface NotificationsContract {

    /**
     * Extends NetworkStateView, so every implementation must also provide its network-state
     * callbacks.
     */
    interface NotificationsView : NetworkStateView {
        fun showProgress()
        fun hideProgress()
        fun showMessage2(res: String)
        fun showRetry()

        fun showServerTime(serverTime: ServerTime)

        fun clearFilter()

        fun showFilterDialog()

        fun showNotifications(notifications: List<NotificationMessage>)
        fun appendNotifications(notifications: List<NotificationMessage>)
        fun showEmptyState()
        fun hideEmptyState()

        fun close()
    }

    /**
     * The presenter and view share one id shape, List<Pair<Long, Long>>, used by onSearchResults,
     * onIdsSelected and onNotificationsLoaded.
     */
    interface NotificationsPresenter : ScreenEvents, MvpPresenter<NotificationsView> {

        // region input signals
        fun onStart()
        fun onSearchResults(query: String, names: List<Pair<Long, Long>>)
        fun onNotificationClicked(notification: NotificationMessage)
        fun onIdsSelected(ids: List<Pair<Long, Long>>)
        fun onStop()
        fun onNotificationsLoaded(ids: List<Pair<Long, Long>>)
        fun onNameEntered(query: String)
        fun onNameRemoved(query: String)
        fun onNameSelected(name: String)
        /**
         * The result is nullable, so callers must handle the case where no filter is returned.
         */
        fun getFilter(): NotificationFilterByName?
        fun onQueryChanged(query: String)
        fun onQueryCleared(query: String)
        // endregion

        data class NotificationFilterByName(
                val names: List<String>,
                val checkedNameIndex: Int
        )
    }
}
