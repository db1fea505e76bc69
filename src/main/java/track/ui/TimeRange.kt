package track.ui

import java.util.Calendar

/**
 * What the date-time picker is opened with: which bound it edits, the current value in the server
 * zone, and the earliest and latest time it may pick (null: no bound).
 */
data class TimeRange(
    val isFrom: Boolean,
    val calendar: Calendar,
    val min: Long?,
    val max: Long?,
)
