package app.trackplayer

/**
 * Zoom steps of the track timeline: multiplier dp per minute of track.
 */
enum class TimelineScale(val multiplier: Int) {
    X1(multiplier = 1),
    X2(multiplier = 2),
    X4(multiplier = 4),
    X8(multiplier = 8),
    X16(multiplier = 16);

    val dpPerMinute: Int
        get() = multiplier

    companion object {
        /**
         * Entries are in declaration order, so first() is X1 and last() is X16.
         */
        fun first() = TimelineScale.entries.first()

        fun last() = TimelineScale.entries.last()

        fun minScale() = first()

        fun maxScale() = last()
    }
}
