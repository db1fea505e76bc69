/*
 * Builds the Android notification for a received push message, or returns null when it should not
 * be shown. createNotification reads the current user and ringtone setting, resolves the ringtone
 * to a raw-resource Uri and recreates the notification channel for that sound. It then applies the
 * user and server-hash filter, after which buildNotification assembles an inbox-style notification
 * from the unread list. Channel work runs only on Android O and later.
 */
package app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import app.data.AppPreferences
import app.data.NotificationRepository
import app.data.VideoStreamSettingsStore
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.presentation.MainActivity

class NotificationBuilder(
    private val context: Context,
    private val sessionRepository: AppPreferences,
    private val notificationsRepository: NotificationRepository,
    private val settingsDataRepository: VideoStreamSettingsStore
) {

    companion object

    private fun buildNotification(params: NotificationParams): Notification {
        val builder = NotificationCompat.Builder(context, "")
        val inbox = NotificationCompat.InboxStyle()

        inbox.setBigContentTitle(params.userName)

        var firstMessage: String? = null
        val intent = Intent(context, MainActivity::class.java)
        val notifications = params.notifications
        if (notifications.isNotEmpty()) {
            // Inbox lines come from at most the first 10 unread messages, while the badge number
            // counts all of them: 15 unread give 10 lines and the number 15. The content text is
            // the first message's text.
            val userNotifications = notifications.take(10)
            userNotifications.forEach { notification ->
                if (firstMessage == null) {
                    firstMessage = notification.text
                }
                inbox.addLine(notification.text)
            }
            // The name comes from the newest message, the list's first (it is newest first).
            intent.putExtra("notification_name", notifications.first().notificationName)
        }
        val count = notifications.size
        // SINGLE_TOP and CLEAR_TOP reuse an existing MainActivity instead of stacking a new one.
        // NEW_TASK is required when an activity is started from outside an activity context.
        intent.flags =
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        // From Android 12 a PendingIntent must declare its mutability. With a fixed request code
        // and FLAG_UPDATE_CURRENT, each new notification replaces the extras of the earlier
        // pending intent.
        val intent2 = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            PendingIntent.getActivity(context, 1110, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(
                context,
                1110,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        builder.setLargeIcon(
            BitmapFactory.decodeResource(
                context.resources,
                R.drawable.notify_icon
            )
        )
            .setSmallIcon(R.drawable.notify_icon)
            .setContentTitle(params.userName)
            .setColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
            .setAutoCancel(true)
            .setNumber(count)
            .setStyle(inbox)
            .setPriority(Notification.PRIORITY_MAX)
            .setVibrate(longArrayOf(300, 300))
            .setContentText(firstMessage)
            .setContentIntent(intent2)
        // Sound and channel are applied only when resolved. Below Android O the channel id is
        // null, and the sound set on the builder is used.
        params.uri?.let { builder.setSound(it) }
        params.channelId?.let { builder.setChannelId(it) }
        return builder.build()
    }

    /**
     * Creates a high-importance channel whose id ends with the ringtone index, so index 3 gives
     * "notifications_channel3". The sound, if any, is attached with sonification attributes.
     */
    private fun createChannel(manager: NotificationManager, uri: Uri?, i: Int): String {
        val name = context.getString(R.string.app_name)
        val channelId = "notifications_channel$i"
        val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH)
        if (uri != null) {
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            channel.setSound(uri, audioAttributes)
        }
        manager.createNotificationChannel(channel)
        return channelId
    }

    private fun deleteChannels(manager: NotificationManager) {
        with(manager) {
            // Every existing channel is removed first, so only the channel for the current
            // ringtone remains after ensureChannel.
            notificationChannels.forEach { deleteNotificationChannel(it.id) }
        }
    }

    private fun ensureChannel(uri: Uri?, i: Int): String? {
        var channelId: String? = null
        // Android fixes a channel's sound once the channel is created. Putting the ringtone index
        // in the id therefore gives each sound its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            with(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
                deleteChannels(this)
                channelId = createChannel(this, uri, i)
            }
        }
        return channelId
    }

    private fun getRingtoneUri(i: Int): Uri? {
        val resources = context.resources
        val ringtoneName = resources.getStringArray(R.array.sounds_values)[i]
        if (i == 0) {
            return null
        }
        val ringtoneResource =
            resources.getIdentifier(
                ringtoneName,
                "raw",
                context.packageName
            )
        if (ringtoneResource == 0) {
            return null
        }
        return Uri.parse("android.resource://" + context.packageName + "/" + ringtoneResource)
    }

    fun createNotification(
        message: NotificationMessage,
        unreadNotifications: List<NotificationMessage>
    ): Notification? {
        val user = sessionRepository.currentUser
        val streamUrl = if (settingsDataRepository.isRecording) {
            settingsDataRepository.streamUrl
        } else {
            ""
        }
        // A non-zero server hash can match only while recording, because only then is the stream
        // URL read. The hash of that URL must equal the message's serverHash.
        val isRedirectPlayerAvailable = settingsDataRepository.isRecording
        val currentRingtoneIndex = sessionRepository.currentUser.settings.ringtoneId
        val currentUri = getRingtoneUri(currentRingtoneIndex)
        val currentChannelId = ensureChannel(currentUri, currentRingtoneIndex)

        // Messages for another user, or with a server hash that is set and doesn't match, are not shown
        return if (message.userId != user.userId || (message.serverHash != 0 && (!isRedirectPlayerAvailable || message.serverHash != streamUrl.hashCode()))) {
            null
        } else {
            val params = NotificationParams(
                message.userId,
                message.userName ?: "",
                unreadNotifications,
                currentChannelId,
                currentUri
            )
            buildNotification(params)
        }
    }
}
