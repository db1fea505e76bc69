/*
 * Bundles the selected unit, optional time bounds and event marker set.
 */
package track.ui

data class TrackSettingsUiModel(
    val unit: UnitUiModel?,
    val fromInMs: Long?,
    val toInMs: Long?,
    val trackEventMarkers: Set<TrackEventType>
)
