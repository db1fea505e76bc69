/*
 * Converts between NotificationFlowModel and NotificationTemplate in both directions, for single
 * items and whole collections, with ReportHost translating the unit lists.
 */
package app.notifications2

import com.jalberix.bravaro.domain.entities.NotificationTemplate
import geofence.NotificationFlowModel
import mapping.ReportHost

/**
 * The positional 0L fills the constructor argument that follows controlType; the flow model
 * supplies no value for it.
 */
fun NotificationFlowModel.toNotificationTemplate(): NotificationTemplate {
    return NotificationTemplate(
        id = id,
        name = name,
        text = text,
        flags = flags,
        items = ReportHost.toTemplateItems(units),
        actions = actions,
        controlType = controlType,
        0L,
        controlParameters = controlParameters
    )
}

fun Collection<NotificationFlowModel>.toNotificationTemplates(): List<NotificationTemplate> {
    return map { localTemplate -> localTemplate.toNotificationTemplate() }
}

/**
 * A null name or text becomes "Error". userMeasureSistem is passed here, while the reverse mapping
 * names no such argument.
 */
fun NotificationTemplate.toLocalTemplate(): NotificationFlowModel {
    return NotificationFlowModel(
        id = id,
        name = name ?: "Error",
        text = text ?: "Error",
        flags = flags,
        units = ReportHost.toFlowItems(items),
        actions = actions,
        controlType = controlType,
        controlParameters = controlParameters,
        userMeasureSistem = userMeasureSistem
    )
}

fun Collection<NotificationTemplate>.toLocalTemplates(): List<NotificationFlowModel> {
    // Keeps the collection's iteration order in the returned list.
    return map { notificationTemplate -> notificationTemplate.toLocalTemplate() }
}
