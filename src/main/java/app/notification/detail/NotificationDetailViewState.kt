package app.notification.detail

import presenter.ActionType

/**
 * Action type bound to NotificationView; it adds no state of its own.
 */
class NotificationDetailViewState : ActionType<NotificationView>() {
}
