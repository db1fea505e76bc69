package app.push

import android.net.Uri
import com.jalberix.bravaro.domain.entities.NotificationMessage

/**
 * What one system notification shows: the user's name as title, the unread messages as lines, and
 * the channel and sound to post it with.
 */
class NotificationParams(
    val userId: Long,
    val userName: String,
    val notifications: List<NotificationMessage>,
    val channelId: String?,
    val uri: Uri?
)
