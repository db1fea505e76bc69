package app.model

import java.io.Serializable

/**
 * A row of a unit's video files list: the recorded video, the event type it was recorded for (the
 * tag the list filters by) and whether it is known only from the device's own store.
 */
data class PlayerUiEvent(
    val file: VideoFile,
    val tag: String? = null,
    private val offlineOnly: Boolean = false
) : Serializable {
    fun isOfflineOnly(): Boolean = offlineOnly
}
