/*
 * Declares what a root presenter can call on its screen: show or animate the bottom bar, fill it
 * with menu items, toggle section badges, open dialogs, and pass on user messages, expiry days,
 * data updates and status codes, with NetworkStateView's calls as well.
 */
package app.presentation.root

import app.menu.MenuItem
import app.ui2.NetworkStateView
import com.jalberix.bravaro.domain.entities.UserMessage

/**
 * The root screen as its presenter drives it: tabs, their badges and the dialogs shown over the
 * tabs.
 */
interface RootView : NetworkStateView {
    fun setBottomViewVisible(visible: Boolean)
    fun animateBottomView(show: Boolean, time: Long)
    fun showMenuItems(items: List<MenuItem>)
    /**
     * Settings, report and track badges each have a show and hide pair, while notifications pair
     * showNotificationsBadge with clearNotifications.
     */
    fun showSettingsBadge()
    fun hideSettingsBadge()
    fun showReportBadge()
    fun hideReportBadge()
    fun showNotificationsBadge()
    fun clearNotifications()
    fun showTrackBadge()
    fun hideTrackBadge()
    fun showNotificationsDialog()
    fun showRemoveAppsDialog()
    fun showFeedbackDialog()
    fun showRatingDialog()
    fun requestReview()
    fun showUserMessage(userMessage: UserMessage)
    fun showMessageWithActions(userMessage: UserMessage)
    fun showAccountExpiry(daysLeft: Int)
    fun onDataUpdated()
    fun onStatusChanged(status: Int)
}
