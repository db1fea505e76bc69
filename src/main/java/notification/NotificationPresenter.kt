/*
 * Presenter for the notification screen; it holds three dependencies but adds no behavior of its
 * own.
 */
package notification

import app.event.EventSubscriber
import app.mvp.BasePresenter
import app.ui2.Navigator
import app.ui2.ShareHelper

class NotificationPresenter(
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val intentNavigator: ShareHelper
) : BasePresenter<NotificationView>() {
}
