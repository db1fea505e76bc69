package app.history

/**
 * A time interval, from and to in seconds.
 */
data class TimeInterval(
    val from: Long,
    val to: Long
)
