/*
 * Groups a list of unit ids with from and to times in milliseconds.
 */
package app.dialogs

data class ReportSettingsUiModel(
    val unitIds: List<Long>,
    val fromInMs: Long,
    val toInMs: Long
)
