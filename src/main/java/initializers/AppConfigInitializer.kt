/*
 * Sets app-wide feature flags to fixed values and fills ServerSettings with fixed website, style
 * and API URLs, then overrides the video, base and server URLs from AppConfig where those are set.
 */
package initializers

import app.attr.AppConfig
import flags.FeatureFlags
import app.config.ServerSettings

/**
 * Class that's used to initialise app-wide flags.
 */
class AppConfigInitializer : Initializer {

    override fun initialize() {
        FeatureFlags.apply {
            isDebugLogging = false
            isCrashReporting = true
            isCacheEnabled = false
            isOfflineMode = true
        }
        ServerSettings.apply {
            websiteUrl = "https://gps.example"
            styleUrl = "https://hosting.example/zskins/client_0/mobile/app/style.css"
            apiUrl = "https://api.example/"

            // A null or empty AppConfig value leaves the existing setting untouched; a non-empty
            // video URL is used for both the video API and the stream.
            AppConfig.VIDEO_API_URL?.let { url ->
                if (url.isNotEmpty()) {
                    videoApiUrl = url
                    videoStreamUrl = url
                }
            }

            // Base and Server URLs
            AppConfig.baseUrl?.let { url ->
                 if (url.isNotEmpty()) {
                     FeatureFlags.setBaseUrl(url)
                 }
            }

            AppConfig.serverUrl?.let { url ->
                if (url.isNotEmpty()) {
                    FeatureFlags.setServerUrl(url)
                }
            }
        }
    }
}
