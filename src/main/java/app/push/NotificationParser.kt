package app.push

import com.google.gson.JsonElement
import com.jalberix.bravaro.domain.entities.NotificationMessage

/**
 * Reads the notification message of a push payload: text (t), notification name (nf), time (tm),
 * position (lat, lon), and the user it is meant for as the app registered it (ui user id, un user
 * name, uh server URL hash).
 */
object NotificationParser {

    fun parse(element: JsonElement): NotificationMessage {
        val obj = element.asJsonObject
        fun str(key: String) = obj.get(key)?.takeIf { !it.isJsonNull }?.asString
        return NotificationMessage(
            text = str("t"),
            notificationName = str("nf"),
            time = str("tm")?.toLongOrNull(),
            latitude = str("lat")?.toDoubleOrNull(),
            longitude = str("lon")?.toDoubleOrNull(),
            serverHash = str("uh")?.toIntOrNull() ?: 0,
            userId = str("ui")?.toLongOrNull() ?: 0L,
            userName = str("un")
        )
    }
}
