package app.notification

import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.remote.model.NotificationMessage

object NotificationMessageMapper {

    /** The server's notification messages as stored for userId; the server hash is set on saving. */
    fun mapMessages(messages: List<NotificationMessage>, userId: Long): List<NotificationMessageData> =
        messages.map {
            NotificationMessageData(
                unitId = it.unitId,
                time = it.time,
                text = it.text,
                notificationName = it.notificationName,
                latitude = it.latitude,
                longitude = it.longitude,
                userId = userId,
                serverHash = 0
            )
        }
}
