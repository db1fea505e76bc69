package track.ui

/**
 * colorInLong is colorInHex parsed as an opaque ARGB value.
 */
internal data class TrackSpeedColorMapping(
    val speed: Int,
    val colorInHex: String,
    val colorInLong: Long
)
