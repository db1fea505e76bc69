/*
 * Pairs a speed with one color, as hex text and number.
 */
package track.ui

data class TrackSpeedColorMapping(
    val speed: Int,
    val colorInHex: String,
    val colorInLong: Long
)
