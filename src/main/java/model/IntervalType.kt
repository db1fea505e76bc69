package model

/** The preset intervals the interval picker offers. */
enum class IntervalType {
    TODAY,
    YESTERDAY,
    WEEK,
    MONTH,
}
