package app.trackevents

import com.jalberix.bravaro.domain.entities.UnitEvent

/** One row of the events list: the unit event and the name of the group (day) it is listed under. */
data class EventItem(
    val unitEvent: UnitEvent,
    val groupName: String = "",
)
