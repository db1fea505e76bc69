package notification2

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.local.notification.NotificationMessageEntity
import notifications.NotificationMessageDao

/**
 * The received notification messages in the Room table (a message is named by its unit id and
 * time), and the notification templates last fetched with the session they were fetched in.
 */
class NotificationMessageStore(context: Context, private val dao: NotificationMessageDao) : NotificationLocalStore {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = Gson()

    override fun selectMessagesPage(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData> =
        dao.selectPage(userId, serverHash, offset, limit).map { it.toData() }

    override fun selectMessagesByName(userId: Long, name: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData> =
        dao.selectPageByName(userId, name, serverHash, offset, limit).map { it.toData() }

    override fun selectMessages(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData> =
        selectMessagesPage(userId, serverHash, 0, limit ?: -1)

    /** Stores the messages and gives their new row ids (-1 for one already stored). */
    override fun getMessageIds(messages: List<NotificationMessageData>): List<Long> = messages.map { insertMessage(it) }

    override fun deleteMessageIds(ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int) =
        ids.forEach { (unitId, time) -> dao.delete(unitId, time, userId, serverHash) }

    override fun saveNotifications(notifications: List<NotificationData>) {
        preferences.edit().putString(KEY_NOTIFICATIONS, gson.toJson(notifications)).apply()
    }

    override fun deleteAllMessages(userId: Long, serverHash: Int) = dao.deleteAll(userId, serverHash)

    override fun getLastSessionId(): String = preferences.getString(KEY_SESSION_ID, null).orEmpty()

    override fun saveSessionId(sessionId: String) {
        preferences.edit().putString(KEY_SESSION_ID, sessionId).apply()
    }

    override fun getCachedNotifications(): List<NotificationData> =
        preferences.getString(KEY_NOTIFICATIONS, null)
            ?.let { gson.fromJson<List<NotificationData>>(it, object : TypeToken<List<NotificationData>>() {}.type) }
            .orEmpty()

    /** Keeps the newest page messages of the user on that server. */
    override fun saveSyncState(page: Int, userId: Long, serverHash: Int) = dao.save(userId, serverHash, page)

    override fun getDistinctMessageNames(userId: Long, serverHash: Int): List<String> = dao.selectNames(userId, serverHash)

    override fun markMessagesRead(ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int) =
        ids.forEach { (unitId, time) -> dao.markRead(unitId, time, userId, serverHash) }

    /** The names that have unread messages. */
    override fun getNotificationNamesForUser(userId: Long, serverHash: Int): List<String> = dao.selectUnreadNames(userId, serverHash)

    override fun markNamedRead(name: String, ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int) =
        ids.forEach { (unitId, time) -> dao.markNamedRead(name, unitId, time, userId, serverHash) }

    /** Marks every message of the user on that server read. */
    override fun clearMessagesForUser(userId: Long, serverHash: Int) = dao.markAllRead(userId, serverHash)

    /** Stores a message not yet stored, whether it came by push or by sync; -1 for one already stored. */
    override fun insertMessage(message: NotificationMessageData): Long =
        if (dao.count(message.unitId, message.time, message.notificationName, message.userId, message.serverHash) > 0) -1L
        else dao.insert(NotificationMessageEntity(
            message.unitId, message.time, message.text, message.notificationName, message.latitude,
            message.longitude, message.userId, message.serverHash
        ))

    override fun removeNotification(name: String, userId: Long, serverHash: Int) = dao.deleteByName(userId, name, serverHash)

    override fun deleteNotificationByName(userId: Long, name: String, serverHash: Int) = dao.deleteByName(userId, name, serverHash)

    private fun NotificationMessageEntity.toData() =
        NotificationMessageData(unitId, time, text, notificationName, latitude, longitude, userId, serverHash)

    private companion object {
        const val PREFERENCES = "notification_messages"
        const val KEY_NOTIFICATIONS = "notifications"
        const val KEY_SESSION_ID = "session_id"
    }
}
