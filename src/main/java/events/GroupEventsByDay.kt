package events

import app.trackevents.EventItem
import com.jalberix.bravaro.domain.entities.UnitEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The events in start order, each named after its day in the server's time zone, so a list can
 * show them under one header per day.
 */
fun groupEventsByDay(events: List<UnitEvent>, timeZone: TimeZone): List<EventItem> {
    val dayFormat = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
    dayFormat.timeZone = timeZone
    return events
        .sortedBy { it.from?.timeMs ?: 0L }
        .map { EventItem(it, dayFormat.format(Date(it.from?.timeMs ?: 0L))) }
}
