/*
 * Adds nothing to BasePresenter and only fixes its view type to NotificationView.
 */
package app.notification.detail

import app.mvp.BasePresenter

class NotificationDetailViewState : BasePresenter<NotificationView>() {
}
