package geofence

import android.content.Context
import app.model.UnitItem
import app.notification.NotificationFlowArgs
import app.notifications2.getNotificationText
import app.notifications2.getNotificationTitle
import com.jalberix.bravaro.domain.entities.NotificationType

/**
 * A notification as the create/edit flow holds it: its name and text, the units or groups it is
 * bound to, its actions and its trigger (controlType with controlParameters).
 */
class NotificationFlowModel(
    val id: Long,
    var name: String,
    var text: String,
    val flags: Long,
    var units: List<UnitItem>,
    val actions: List<String>,
    val controlType: String,
    var controlParameters: Map<String, String>,
    val userMeasureSistem: Long = 0L
) {

    /** The trigger type; an unknown trigger counts as an alarm. */
    val notificationType: NotificationType
        get() = NotificationType.values().firstOrNull { it.type == controlType } ?: NotificationType.SOS

    companion object {

        private fun create(context: Context, type: NotificationType, parameters: Map<String, String> = emptyMap()) =
            NotificationFlowModel(
                id = 0L,
                name = getNotificationTitle(context, type),
                text = getNotificationText(context, type),
                flags = 0L,
                units = emptyList(),
                actions = emptyList(),
                controlType = type.type,
                controlParameters = parameters
            )

        fun createSos(context: Context) = create(context, NotificationType.SOS)

        fun createGeofences(context: Context) = create(context, NotificationType.GEOFENCES)

        fun createSpeed(context: Context) = create(context, NotificationType.SPEED)

        fun createParameterInMessage(context: Context) = create(context, NotificationType.PARAMETER_IN_MESSAGE)

        /** A geofence notification that watches the given geofence (or group) of its resource. */
        fun create(context: Context, args: NotificationFlowArgs): NotificationFlowModel = when (args) {
            is NotificationFlowArgs.GeoFence -> create(
                context, NotificationType.GEOFENCES,
                mapOf((if (args.isGroup) "geozone_group_ids" else "geozone_ids") to args.geoFenceId.toString(), "type" to "0")
            )
        }
    }
}
