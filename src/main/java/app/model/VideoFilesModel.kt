package app.model

/**
 * A video of a unit's camera channel (chId) and its URL.
 */
data class VideoFilesModel(
    val chId: Int,
    val url: String?
)
