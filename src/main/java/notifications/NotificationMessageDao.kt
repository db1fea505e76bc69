package notifications

import androidx.room.Dao
import androidx.room.Query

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
}
