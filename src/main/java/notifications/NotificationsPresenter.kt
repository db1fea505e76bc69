/*
 * Declares what the notifications screen calls on its presenter: storing and reading the tab,
 * leaving selection, and sharing.
 */
package notifications

import app.ui2.ScreenEvents
import app.mvp.MvpPresenter

interface NotificationsPresenter : ScreenEvents, MvpPresenter<NotificationsView> {
    fun selectTab(tab: NotificationTab)
    fun getSelectedTab(): NotificationTab
    fun exitSelection()
    fun shareApp(appName: String, packageName: String, link: String)
}
