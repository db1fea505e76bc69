package track.ui

/** How building a track ended. */
enum class TrackLoadStatus {
    DONE,
    NO_DATA,
    ERROR,
}
