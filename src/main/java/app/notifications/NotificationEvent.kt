/*
 * Events a notification settings screen emits: closing, entering a name, or toggling event
 * registration.
 */
package app.notifications

sealed interface NotificationEvent {
    object Close : NotificationEvent

    data class EnterNotificationName(val notificationName: String) : NotificationEvent

    data class ToggleEventRegistration(val eventRegistrationEnabled: Boolean) : NotificationEvent
}
