/*
 * Declares the local storage operations the notification repository relies on: reading stored
 * messages in pages or by name, deleting them or marking them read, caching the notification list
 * and the last session id, and recording sync state. Most methods take a user id and server hash
 * pair that scopes the call.
 */
package notification2

import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData

interface NotificationLocalStore {
    /**
     * offset and limit count rows. The repository passes offset 0 for a first page and then
     * advances the offset by each limit when paging.
     */
    fun selectMessagesPage(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData>

    fun selectMessagesByName(
        userId: Long,
        name: String,
        serverHash: Int,
        offset: Int,
        limit: Int
    ): List<NotificationMessageData>

    /**
     * limit is nullable. The repository passes 1 only to test whether any message remains.
     */
    fun selectMessages(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData>

    fun getMessageIds(messages: List<NotificationMessageData>): List<Long>

    fun deleteMessageIds(ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int)

    fun saveNotifications(notifications: List<NotificationData>)

    fun deleteAllMessages(userId: Long, serverHash: Int)

    fun getLastSessionId(): String

    fun saveSessionId(sessionId: String)

    fun getCachedNotifications(): List<NotificationData>

    fun saveSyncState(page: Int, userId: Long, serverHash: Int)

    fun getDistinctMessageNames(userId: Long, serverHash: Int): List<String>

    fun markMessagesRead(ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int)

    fun getNotificationNamesForUser(userId: Long, serverHash: Int): List<String>

    fun markNamedRead(name: String, ids: List<Pair<Long, Long>>, userId: Long, serverHash: Int)

    fun clearMessagesForUser(userId: Long, serverHash: Int)

    /**
     * Returns a row id. The repository treats -1 as nothing stored and skips unread counting in
     * that case.
     */
    fun insertMessage(message: NotificationMessageData): Long

    fun removeNotification(name: String, userId: Long, serverHash: Int)

    fun deleteNotificationByName(userId: Long, name: String, serverHash: Int)
}
