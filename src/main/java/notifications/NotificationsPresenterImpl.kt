package notifications

import app.mvp.BasePresenter
import app.ui2.ShareHelper
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/**
 * The notifications tab: remembers the open tab (history or templates) while the tab's view comes
 * and goes, shows the create button again when selection mode ends, and posts the tab's analytics.
 */
class NotificationsPresenterImpl(
    private val shareHelper: ShareHelper,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : BasePresenter<NotificationsView>(), NotificationsPresenter {

    private var selectedTab = NotificationTab.HISTORY

    override fun onAttachView(view: NotificationsView) {
        view.setCreateTemplateVisible(true)
    }

    override fun selectTab(tab: NotificationTab) {
        selectedTab = tab
    }

    override fun getSelectedTab(): NotificationTab = selectedTab

    override fun exitSelection() {
        runOnView { it.setCreateTemplateVisible(true) }
    }

    override fun shareApp(appName: String, packageName: String, link: String) {
        shareHelper.shareLocation("$appName\n$link")
    }

    override fun onScreenStarted() {
        analyticsTrackScreen.forPath("path_notifications").execute { }
    }

    override fun trackEvent(name: String) {
        analyticsPostEvent(AnalyticsEvent(name)).execute { }
    }
}
