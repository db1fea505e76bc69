package app.model

import java.io.Serializable

/**
 * A recorded video of a unit made of one or more files, and whether it is selected in the list.
 */
data class VideoFile(
    val name: String,
    val files: List<File>,
    var isSelected: Boolean = false
) : Serializable {
    /**
     * One file of the video: its path on the server and its size in bytes.
     */
    data class File(
        val path: String,
        val size: Long = 0L
    ) : Serializable
}
