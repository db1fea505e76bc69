/*
 * Formats instants for display in a chosen time zone. The methods that take a context follow the
 * device's date and time settings, and the others use fixed SimpleDateFormat patterns in the
 * default locale.
 */
package app.util

import android.content.Context
import android.text.format.DateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Dates and times in the device's format, shown in a given time zone (the server's).
 */
object TimeFormatter {

    /**
     * The formatter gets timeZone, so the instant shows as the wall time in that zone rather than
     * in the device's zone.
     */
    fun formatDate(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        DateFormat.getDateFormat(context).apply { this.timeZone = timeZone }.format(Date(timeInMs))

    fun formatTime(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        DateFormat.getTimeFormat(context).apply { this.timeZone = timeZone }.format(Date(timeInMs))

    /**
     * The date, a space, then the time, with each part formatted separately.
     */
    fun formatDateTime(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        "${formatDate(context, timeInMs, timeZone)} ${formatTime(context, timeInMs, timeZone)}"
    /** The date in the given pattern (SimpleDateFormat), e.g. "EEE, d MMMM". */
    fun formatDate(millis: Long, pattern: String, timeZone: TimeZone): String = format(pattern, millis, timeZone)

    /**
     * Pattern d gives the day of the month without padding, e.g. 5, while MMM and EEE below give
     * short month and weekday names, e.g. Mar.
     */
    fun formatDay(millis: Long, timeZone: TimeZone): String = format("d", millis, timeZone)

    fun formatMonth(millis: Long, timeZone: TimeZone): String = format("MMM", millis, timeZone)

    fun formatDayOfWeek(millis: Long, timeZone: TimeZone): String = format("EEE", millis, timeZone)

    /**
     * A new SimpleDateFormat is made on each call, so no formatter is shared between calls.
     */
    private fun format(pattern: String, millis: Long, timeZone: TimeZone): String =
        java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault())
            .apply { this.timeZone = timeZone }.format(Date(millis))
}
