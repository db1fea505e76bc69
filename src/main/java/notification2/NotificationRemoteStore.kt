/*
 * Declares the server calls the repository makes. These cover registering and saving the mobile
 * app record, fetching messages, and managing notifications and templates. Every method except
 * attachActions takes a session id sid.
 */
package notification2

import com.google.gson.JsonArray
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed

interface NotificationRemoteStore {
    /**
     * The returned record is what the repository keeps in the session as the current or registered
     * app.
     */
    fun registerMobileApp(app: MobileAppData, sid: String): MobileAppData
    fun saveMobileApp(app: MobileAppData, sid: String): MobileAppData

    fun fetchNotifications(accountId: Long, sid: String): List<NotificationData>
    /**
     * Results are keyed by an Int. The repository flattens all lists and ignores the keys. It
     * passes the cached notification ids, the last notification id, the last update time as
     * minTime and 200 as step.
     */
    fun fetchMessages(
        accountId: Long,
        userId: Long,
        entityIds: List<Int>,
        notificationId: Long,
        minTime: Long,
        step: Int,
        sid: String
    ): Map<Int, List<NotificationMessageData>>

    /**
     * The repository passes the session language as deviceToken and the time zone's raw offset in
     * seconds as type.
     */
    fun updateNotification(notification: NotificationData, deviceToken: String, type: Int, sid: String)
    fun createNotification(accountId: Long, userId: Long, notification: NotificationData, sid: String)
    fun deleteNotification(notification: NotificationData, sid: String)
    fun setNotificationEnabled(notification: NotificationData, enabled: Boolean, sid: String)
    fun saveNotifications(notifications: List<NotificationData>, sid: String)

    fun fetchTemplates(accountId: Long, templateIds: List<Long>, sid: String): List<NotificationTemplateDetailed>
    fun updateTemplate(accountId: Long, userId: Long, template: NotificationTemplateDetailed, sid: String)
    fun attachActions(actions: JsonArray, userId: Long): JsonArray
}
