package app.unit.remote

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.notification.NotificationMessageData
import com.jalberix.bravaro.domain.entities.Item
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.NotificationTemplate
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.MobileAppModel

/**
 * Maps the server's answers on items, positions, sensors, notifications and the mobile app to
 * data models.
 */
object NotificationMapper {

    /** The mobile app as registered on the server: its push settings and its user's properties. */
    fun toMobileApp(model: MobileAppModel): MobileAppData = MobileAppData(
        id = model.id,
        userId = model.customProperty?.userId,
        name = model.name,
        registrationId = model.registrationId,
        appId = model.appSettings?.appId,
        pushType = model.appSettings?.pushType,
        device = model.appSettings?.device,
        userName = model.customProperty?.userName,
        urlHash = model.customProperty?.urlHash
    )

    /** A notification as its full server record gives it. */
    fun toNotificationData(template: NotificationTemplateDetailed): NotificationData = NotificationData(
        resourceId = template.resourceId,
        id = template.id,
        name = template.name ?: "",
        text = template.text,
        activationTime = template.activationTime,
        itemsIds = template.units ?: emptyList(),
        controlType = template.trigger?.get("t")?.asString,
        controlParameters = template.trigger?.get("p"),
        actions = template.actions
    )

    /** A stored message as the app shows it; item is its unit, whose name goes with it. */
    fun toMessage(data: NotificationMessageData, item: Item): NotificationMessage = NotificationMessage(
        text = data.text,
        notificationName = data.notificationName,
        time = data.time,
        latitude = data.latitude,
        longitude = data.longitude,
        serverHash = data.serverHash,
        userId = data.userId,
        userName = item.name
    )

    /** A received message as it is stored (its unit is not known here). */
    fun toMessageData(message: NotificationMessage): NotificationMessageData = NotificationMessageData(
        unitId = null,
        time = message.time,
        text = message.text,
        notificationName = message.notificationName,
        latitude = message.latitude,
        longitude = message.longitude,
        userId = message.userId,
        serverHash = message.serverHash
    )

    /** The app's notification as the server's record of the resource accountId: actions are {t, p} entries. */
    fun toNotificationData(template: NotificationTemplate, accountId: Long): NotificationData = NotificationData(
        resourceId = accountId,
        id = template.id,
        name = template.name ?: "",
        text = template.text,
        activationTime = null,
        itemsIds = template.items.map { it.id },
        controlType = template.controlType,
        controlParameters = Gson().toJsonTree(template.controlParameters),
        actions = JsonArray().apply {
            template.actions.forEach { add(JsonObject().apply { addProperty("t", it); add("p", JsonObject()) }) }
        }
    )

    fun toNotificationDataList(templates: List<NotificationTemplate>, accountId: Long): List<NotificationData> =
        templates.map { toNotificationData(it, accountId) }

    /** The server's notification as the app's, in the user's measure system; its items are set by the caller. */
    fun toTemplateModel(data: NotificationData, measure: Int): NotificationTemplate = NotificationTemplate(
        id = data.id,
        name = data.name,
        text = data.text,
        flags = 0L,
        items = emptyList(),
        actions = data.actions.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject?.get("t")?.asString },
        controlType = data.controlType.orEmpty(),
        userMeasureSistem = measure.toLong(),
        controlParameters = data.controlParameters?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
            .orEmpty()
    )
}
