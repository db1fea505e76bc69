package notifications

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.jalberix.bravaro.local.notification.NotificationMessageEntity

/**
 * The stored notification messages, kept per user and server hash.
 */
@Dao
abstract class NotificationMessageDao {

    /**
     * Keeps the newest `limit` messages of the user on that server and drops the older ones.
     */
    @Query(
        "DELETE FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND id NOT IN " +
            "(SELECT id FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash ORDER BY time DESC LIMIT :limit)"
    )
    abstract fun save(userId: Long, serverHash: Int, limit: Int)

    @Insert
    abstract fun insert(message: NotificationMessageEntity): Long

    /**
     * How many stored messages of the user on that server have this time and notification name, and this unit
     * or none (a pushed message is stored without its unit).
     */
    @Query(
        "SELECT COUNT(*) FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND time IS :time " +
            "AND notificationName IS :name AND (unitId IS NULL OR :unitId IS NULL OR unitId = :unitId)"
    )
    abstract fun count(unitId: Long?, time: Long?, name: String?, userId: Long, serverHash: Int): Int

    /** The user's messages on that server, newest first, from offset on (limit -1: all). */
    @Query("SELECT * FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash ORDER BY time DESC LIMIT :limit OFFSET :offset")
    abstract fun selectPage(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageEntity>

    @Query(
        "SELECT * FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND notificationName = :name " +
            "ORDER BY time DESC LIMIT :limit OFFSET :offset"
    )
    abstract fun selectPageByName(userId: Long, name: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageEntity>

    @Query("SELECT DISTINCT notificationName FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND notificationName IS NOT NULL")
    abstract fun selectNames(userId: Long, serverHash: Int): List<String>

    @Query(
        "SELECT DISTINCT notificationName FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash " +
            "AND notificationName IS NOT NULL AND isRead = 0"
    )
    abstract fun selectUnreadNames(userId: Long, serverHash: Int): List<String>

    /** A message is named by its unit (0 for a pushed one, stored without its unit) and time. */
    @Query("DELETE FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND IFNULL(unitId, 0) = :unitId AND time = :time")
    abstract fun delete(unitId: Long, time: Long, userId: Long, serverHash: Int)

    @Query("UPDATE notification_messages SET isRead = 1 WHERE userId = :userId AND serverHash = :serverHash AND IFNULL(unitId, 0) = :unitId AND time = :time")
    abstract fun markRead(unitId: Long, time: Long, userId: Long, serverHash: Int)

    @Query(
        "UPDATE notification_messages SET isRead = 1 WHERE userId = :userId AND serverHash = :serverHash AND notificationName = :name " +
            "AND IFNULL(unitId, 0) = :unitId AND time = :time"
    )
    abstract fun markNamedRead(name: String, unitId: Long, time: Long, userId: Long, serverHash: Int)

    @Query("UPDATE notification_messages SET isRead = 1 WHERE userId = :userId AND serverHash = :serverHash")
    abstract fun markAllRead(userId: Long, serverHash: Int)

    @Query("DELETE FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash")
    abstract fun deleteAll(userId: Long, serverHash: Int)

    @Query("DELETE FROM notification_messages WHERE userId = :userId AND serverHash = :serverHash AND notificationName = :name")
    abstract fun deleteByName(userId: Long, name: String, serverHash: Int)
}
