/*
 * Turns an incoming Firebase data message into a shown notification. The "msg" entry is parsed as
 * JSON and stored through ReceiveNotification. On success, the unread list is fetched and handed,
 * with the new message, to NotificationBuilder. A built notification goes to the attached sender,
 * and a new-message event is published. Any parse failure or failed use case ends the flow
 * silently.
 */
package app.push

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.jalberix.bravaro.domain.entities.NotificationMessage
import app.event.EventPublisher
import app.event.EventType
import notifications.GetUnreadNotifications
import notifications.ReceiveNotification
import app.notifications.UpdateFcmPushToken

class FcmMessageService(
    private val handleNotification: NotificationBuilder,
    private val updateFcmToken: UpdateFcmPushToken,
    private val eventObservable: EventPublisher,
    private val receiveNotification: ReceiveNotification,
    private val getUnreadNotifications: GetUnreadNotifications
) {

    /**
     * Set by attachPushService. Reading it earlier throws UninitializedPropertyAccessException, so
     * the sender must be attached before the first message is shown.
     */
    lateinit var pushService: FcmNotificationSender

    private fun showNotification(
        unreadNotifications: List<NotificationMessage>,
        message: NotificationMessage
    ) {
        // A null result means the builder filtered the message out, so nothing is sent and no
        // event is published. The id is the same for every message from this service.
        handleNotification.createNotification(message, unreadNotifications)?.let {
            pushService.send(it, FcmMessageService::class.java.name.hashCode())
            eventObservable.publish(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }

    fun onMessageReceived(message: RemoteMessage) {
        val params: Map<String, String> = message.data

        if (params.isNotEmpty()) {
            val payload = params["msg"]?.toString() ?: return
            val element: JsonElement = try {
                JsonParser().parse(payload)
            } catch (e: JsonParseException) {
                return
            }
            if (element.isJsonObject) {
                val obj: JsonObject? = element.asJsonObject
                // Only JSON objects carrying a "t" key are treated as notifications. Arrays,
                // primitives and other objects are dropped.
                if (obj != null && obj.has("t")) {
                    val notificationMessage = NotificationParser.parse(element)
                    receiveNotification.receive(notificationMessage).execute { result ->
                        result.fold({}, {
                            getUnreadNotifications.fetch(200).execute {
                                it.fold({}, { messages ->
                                    showNotification(messages, notificationMessage)
                                })
                            }
                        })
                    }
                }
            }
        }
    }

    fun onNewToken(token: String) {
        updateFcmToken(token)
    }

    fun attachPushService(service: FcmNotificationSender) {
        this.pushService = service
    }
}
