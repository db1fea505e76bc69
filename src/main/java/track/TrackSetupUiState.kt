/*
 * Immutable snapshot of the track setup screen. Every property has a default, so
 * TrackSetupUiState() gives a state that is not loading, has no unit, time window or markers, and
 * allows events. Changed states come from the data class's copy().
 */
package track

import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import track.ui.TimeRange
import track.ui.TrackEventType
import track.ui.TrackLoadStatus
import track.ui.TrackPlayerParametersUiModel
import track.ui.UnitUiModel

/**
 * areAllTrackEventMarkersSelected is nullable but defaults to false, so null is a value separate
 * from the default.
 */
data class TrackSetupUiState(
    val isLoading: Boolean = false,
    val unit: UnitUiModel? = null,
    val allowEvents: Boolean = true,
    val serverTime: ServerTime? = null,
    val fromInMs: Long? = null,
    val toInMs: Long? = null,
    val timeRange: TimeRange? = null,
    val areAllTrackEventMarkersSelected: Boolean? = false,
    val trackEventMarkers: Set<TrackEventType> = emptySet(),
    val trackBuilding: Boolean = false,
    val trackBuildingStatus: TrackLoadStatus? = null,
    val trackPlayerParameters: TrackPlayerParametersUiModel? = null,
    val trackCardConfiguration: TrackCardConfigurationDomain? = null,
)
