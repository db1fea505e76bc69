/*
 * Picks the hex colour of the speed band that contains a point's speed, with bands formed from
 * consecutive mapping entries.
 */
package app.trackplayer

import track.ui.TrackSpeedColorMapping

fun findSpeedColor(trackSpeedColorMappings: List<TrackSpeedColorMapping>, pointSpeed: Int): String {
    if (trackSpeedColorMappings.isNotEmpty()) {
        for ((index, trackSpeedColorMapping) in trackSpeedColorMappings.withIndex()) {
            // Each band runs from its entry's speed to one below the next entry's, and the last
            // has no upper bound: speeds 0 and 40 give 0..39 and 40 upward.
            val speedRange = if (index < trackSpeedColorMappings.lastIndex) {
                val nextTrackSpeedColorMapping = trackSpeedColorMappings[index + 1]

                trackSpeedColorMapping.speed..(nextTrackSpeedColorMapping.speed - 1)
            } else {
                trackSpeedColorMapping.speed..Int.MAX_VALUE
            }

            if (pointSpeed in speedRange) {
                return trackSpeedColorMapping.colorInHex
            }
        }
    }

    // Fallback for an empty list or a speed that no band contains.
    return "4087FE"
}
