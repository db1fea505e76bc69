package track.ui

/**
 * Parses ";"-separated "speed hexcolor" pairs, e.g. "60 FF0000". Null input gives null, and
 * malformed entries throw.
 */
internal fun parseTrackSpeedColorMappings(trackSpeedColorMappings: String?): List<TrackSpeedColorMapping>? {
    return trackSpeedColorMappings?.split(";")?.map {
        val parts = it.trim().trim('"').split(" ")
        TrackSpeedColorMapping(
            speed = parts[0].toInt(),
            colorInHex = parts[1],
            // RGB part of the color with all higher bits set (opaque alpha)
            colorInLong = (parts[1].toLong(16) and 0xFFFFFFL) or -0x1000000L
        )
    }
}
