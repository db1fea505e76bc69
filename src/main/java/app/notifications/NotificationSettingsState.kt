/*
 * Read-only snapshot of a notification settings screen, covering loading and result status, edit,
 * save and delete availability, the name, channels and toggles.
 */
package app.notifications

import app.model.UnitItem

interface NotificationSettingsState {
    val isLoading: Boolean
    val status: ResultStatus
    val isEditable: Boolean
    val isSaveEnabled: Boolean
    val isDeleteEnabled: Boolean
    val name: String?
    val channels: List<UnitItem>
    val isEventRegistrationEnabled: Boolean
    val isSelected: Boolean
}
