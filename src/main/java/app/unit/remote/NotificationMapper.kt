package app.unit.remote

import com.jalberix.bravaro.data.model.item.MobileAppData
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
}
