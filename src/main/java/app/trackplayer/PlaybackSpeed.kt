package app.trackplayer

enum class PlaybackSpeed(val multiplier: Int) {
    X1(multiplier = 1),
    X2(multiplier = 2),
    X4(multiplier = 4),
    X8(multiplier = 8),
    X16(multiplier = 16);

    companion object {
        /**
         * Entries are in declaration order, so first() is X1 and last() is X16.
         */
        fun first() = PlaybackSpeed.entries.first()

        fun last() = PlaybackSpeed.entries.last()
    }
}
