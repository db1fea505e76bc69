package app.trackplayer

/**
 * Playback speeds of the track player: multiplier minutes of track per minute of playback.
 */
enum class PlaybackSpeed(val multiplier: Int) {
    X25(multiplier = 25),
    X50(multiplier = 50),
    X100(multiplier = 100),
    X200(multiplier = 200),
    X500(multiplier = 500),
}
