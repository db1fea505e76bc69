/*
 * Builds the two push message services, each with a fresh notification builder, a token updater,
 * the publisher and the notification use cases, and gives each one a sender. The factory methods
 * call inject on the service they have just built, so a service they return already holds its
 * sender; a service built anywhere else needs its own inject call. Both senders pass through the
 * shared post, so notifications from both services reach the same notification manager under the
 * id the service chooses.
 */
package app.di

import android.annotation.SuppressLint
import android.app.Notification
import androidx.core.app.NotificationManagerCompat
import app.push.FcmMessageService
import app.push.FcmNotificationSender
import app.push.HuaweiMessageService
import app.push.HuaweiNotificationSender
import app.push.NotificationBuilder
import app.notifications.UpdateFcmPushToken
import app.notifications.UpdateHuaweiPushToken
import notifications.GetUnreadNotifications
import notifications.ReceiveNotification

/** Fills the push services' members from the app component: the sender that posts their notifications. */
class PushGraph(private val app: AppGraph) : PushServiceInjector {

    @SuppressLint("MissingPermission")
    private fun post(notification: Notification, id: Int) {
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        NotificationManagerCompat.from(app.context).notify(id, notification)
    }

    override fun inject(firebasePushService: FcmMessageService) {
        firebasePushService.attachPushService(object : FcmNotificationSender {
            override fun send(notification: Notification, id: Int) = post(notification, id)
        })
    }

    /**
     * Each call creates a new NotificationBuilder, so the two services never share one.
     */
    private fun notificationBuilder() =
        NotificationBuilder(app.context, app.appPreferences, app.notificationRepository, app.videoStreamSettingsStore)

    /**
     * The also block attaches the sender before the service is returned.
     */
    override fun fcmMessageService() = FcmMessageService(
        notificationBuilder(), UpdateFcmPushToken(app.appSettingsLocal), app.publisher,
        ReceiveNotification(app.notificationRepository), GetUnreadNotifications(app.notificationRepository)
    ).also { inject(it) }

    override fun huaweiMessageService() = HuaweiMessageService(
        notificationBuilder(), UpdateHuaweiPushToken(app.appSettingsLocal), app.publisher,
        ReceiveNotification(app.notificationRepository), GetUnreadNotifications(app.notificationRepository)
    ).also { inject(it) }

    override fun inject(huaweiPushService: HuaweiMessageService) {
        huaweiPushService.attachPushService(object : HuaweiNotificationSender {
            override fun send(notification: Notification, id: Int) = post(notification, id)
        })
    }
}
