/*
 * Outcome of an operation, either SUCCESS or FAILURE, as held in NotificationSettingsState.status.
 */
package app.notifications

enum class ResultStatus { SUCCESS, FAILURE }
