package app.notification

/**
 * What a new notification is made for, when the flow is opened from another screen.
 */
sealed class NotificationFlowArgs {
    /** A notification on entering or leaving a geofence (or a geofence group, isGroup). */
    data class GeoFence(val resourceId: Long, val geoFenceId: Long, val isGroup: Boolean) : NotificationFlowArgs()
}
