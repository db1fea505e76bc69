/*
 * Computes calendar-day bounds and elapsed minutes for a server timestamp in the server's own time
 * zone. Both public entry points lazily create one shared Calendar, fixed to the time zone of the
 * first call. addDays moves that shared calendar by whole days, then fresh Calendars in the
 * caller's zone snap the result to midnight or to 23:59:59.999. Calling addDays before either
 * entry point has set up the cache throws on the !!.
 */
package app.util

import java.util.Calendar
import java.util.Date
import java.util.SimpleTimeZone

/**
 * Day-range and minutes-since-day-start helpers for a server time in its own time zone.
 */
object DayBounds {

    private const val MILLIS_PER_SECOND = 1000
    private const val MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60
    private const val MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60
    private const val MILLIS_PER_DAY = MILLIS_PER_HOUR * 24

    // Calendar shared by the helpers, created on first use.
    private var cachedCalendar: Calendar? = null
    private var firstDayOfWeek = Calendar.MONDAY

    private fun startOfDay(date: Date, tz: SimpleTimeZone): Date {
        val cal = Calendar.getInstance(tz)
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time
    }

    private fun endOfDay(date: Date, tz: SimpleTimeZone): Date {
        val cal = Calendar.getInstance(tz)
        cal.time = date
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)
        return cal.time
    }

    private fun initFirstDayOfWeek() {
        firstDayOfWeek = Calendar.SUNDAY
        cachedCalendar!!.firstDayOfWeek = firstDayOfWeek
    }

    private fun init(serverTimeMillis: Long, tz: SimpleTimeZone) {
        val cal = Calendar.getInstance(tz)
        // The calendar is cached before the first-day-of-week setup because that step dereferences
        // it.
        cachedCalendar = cal
        cal.timeInMillis = serverTimeMillis
        initFirstDayOfWeek()
    }

    /**
     * Index may be negative, and Calendar.add rolls across months, so Jan 31 plus 1 gives Feb 1.
     * Each call overwrites the shared calendar's time.
     */
    fun addDays(index: Int, serverTimeMillis: Long): Date {
        val cal = cachedCalendar!!
        cal.timeInMillis = serverTimeMillis
        cal.add(Calendar.DAY_OF_MONTH, index)
        return cal.time
    }

    /**
     * Returns [startSec, endSec] (seconds-since-epoch) of the day shifted by `index` days from serverTime.
     */
    fun getDayRangeMillis(index: Int, serverTime: ServerTime2): LongArray {
        if (cachedCalendar == null) {
            init(serverTime.millis, serverTime.timeZone)
        }

        val baseDate = addDays(index, serverTime.millis)

        // The day is found by the cached calendar, but it is cut to midnight in the time zone
        // passed in here.
        val startMillis = startOfDay(baseDate, serverTime.timeZone).time
        val endMillis = endOfDay(baseDate, serverTime.timeZone).time

        // Integer division drops the milliseconds, so on a day with no clock change end minus
        // start is 86399.
        return longArrayOf(startMillis / MILLIS_PER_SECOND, endMillis / MILLIS_PER_SECOND)
    }

    /**
     * Minutes since start of the current day.
     */
    fun getMinutesSinceDayStart(serverTime: ServerTime2): Long {
        if (cachedCalendar == null) {
            init(serverTime.millis, serverTime.timeZone)
        }

        val startOfDayCal = Calendar.getInstance(serverTime.timeZone)
        startOfDayCal.time = startOfDay(addDays(0, serverTime.millis), serverTime.timeZone)

        val serverTimeCal = Calendar.getInstance(serverTime.timeZone)
        serverTimeCal.time = Date(serverTime.millis)

        // Whole minutes, truncated, so 10:30:59 local time gives 630.
        return (serverTimeCal.timeInMillis - startOfDayCal.timeInMillis) / MILLIS_PER_SECOND / 60
    }
}
