package app.eventlist

/** Told of the day picked in the calendar strip. */
interface CalendarDateListener {
    fun onDateSelected(calendarDate: CalendarDate)
}
