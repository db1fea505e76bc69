package track.ui

import com.jalberix.bravaro.domain.entities.UnitEvent

/**
 * One unit event placed on the timeline: its marker type and, for a registered event, the subtype
 * found from its trigger.
 */
data class EventMarker(
    val event: UnitEvent,
    val type: TrackEventType,
    val subType: TrackEventType2?,
)
