package app.attr

/**
 * Server addresses that a build may fix at compile time. Null means the build fixes none, and the
 * app keeps its own settings.
 */
object AppConfig {
    val VIDEO_API_URL: String? = null
    val baseUrl: String? = null
    val serverUrl: String? = null
}
