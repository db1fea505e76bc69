/*
 * Pairs a ServerTime2 with its day offset, which scrollToOffset negates into an index.
 */
package app.eventlist

import app.util.ServerTime2

data class CalendarDate(
    val offsetFromNow: Int,
    val date: ServerTime2
) {
    override fun toString(): String = "Calendar(offsetFromNow=$offsetFromNow, date=$date)"
}
