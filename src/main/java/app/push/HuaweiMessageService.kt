/*
 * Handles Huawei push data messages through the same store, fetch and show chain as the Firebase
 * service, but with a different payload format. Here the whole data string is JSON, and its "msg"
 * field holds the notification. Malformed JSON at either level, or a failed use case, ends
 * processing without output.
 */
package app.push

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.huawei.hms.push.RemoteMessage
import app.event.EventPublisher
import app.event.EventType
import notifications.GetUnreadNotifications
import notifications.ReceiveNotification
import app.notifications.UpdateHuaweiPushToken

class HuaweiMessageService(
    private val handleNotification: NotificationBuilder,
    private val updateHuaweiPushToken: UpdateHuaweiPushToken,
    private val eventObservable: EventPublisher,
    private val receiveNotification: ReceiveNotification,
    private val getUnreadNotifications: GetUnreadNotifications
) {

    lateinit var pushService: HuaweiNotificationSender

    private fun showNotification(
        unreadNotifications: List<NotificationMessage>,
        message: NotificationMessage
    ) {
        handleNotification.createNotification(message, unreadNotifications)?.let {
            // The id is the same for every message. A null from the builder skips both the send
            // and the event.
            pushService.send(it, HuaweiMessageService::class.java.name.hashCode())
            eventObservable.publish(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }

    fun onMessageReceived(message: RemoteMessage) {
        // The !! throws if the message carries no data.
        val params: String = message.data!!

        if (params.isNotEmpty()) {
            val element: JsonElement = try { JsonParser().parse(message.data) } catch (e: JsonParseException) { return }
            if (element.isJsonObject) {
                val obj: JsonObject? = element.asJsonObject
                if (obj != null && obj.has("msg")) {
                    val notificationMessage = try {
                        // "msg" may be an object, which is used as is. It may also be a string
                        // holding encoded JSON, which is parsed a second time: {"msg":"{\"a\":1}"}
                        // yields the object {"a":1}.
                        NotificationParser.parse(obj.get("msg").let { if (it.isJsonPrimitive) JsonParser().parse(it.asString) else it })
                    } catch (e: JsonParseException) { return }
                    receiveNotification.receive(notificationMessage).execute { result ->
                        result.fold({}, {
                            getUnreadNotifications.fetch(200).execute {
                                it.fold({ }, { messages ->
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
        updateHuaweiPushToken(token)
    }

    fun attachPushService(service: HuaweiNotificationSender) {
        this.pushService = service
    }
}
