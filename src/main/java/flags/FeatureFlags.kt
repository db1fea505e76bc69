package flags

/**
 * App-wide feature switches and build state, kept in memory for the life of the process.
 * FeatureInitializer and AppConfigInitializer set them at start-up; the navigation menu switches
 * trial / vehicle alerts / server reachable / reporting on and off (RootPresenter), and the
 * session sets or clears the build version ("x_YYMM", or a decimal suffix).
 */
object FeatureFlags {

    val instance: FeatureFlags get() = this
    val featureFlags: FeatureFlags get() = this

    var isNavigationEnabled: Boolean = false
    var isTrackingEnabled: Boolean = false
    /** False once the map kit failed to load; see runWhenSyncReady. */
    @set:JvmName("storeSyncReady") var isSyncReady: Boolean = false
    var isDarkTheme: Boolean = false
    var isAdminAccess: Boolean = false
    var isOfflineReady: Boolean = false
    @set:JvmName("storeVehicleAlerts") var isVehicleAlerts: Boolean = false
    var isAlertsEnabled: Boolean = false
    var isMapEnabled: Boolean = false
    var isRoutingEnabled: Boolean = false
    var isGeofenceEnabled: Boolean = false
    @set:JvmName("storeReportingEnabled") var isReportingEnabled: Boolean = false

    var isDebugLogging: Boolean = false
    var isCrashReporting: Boolean = false
    var isCacheEnabled: Boolean = false
    var isOfflineMode: Boolean = false

    // A trial build until the menu says otherwise, so trial gates hold before it has loaded.
    private var trialMode: Boolean = true
    private var serverReachable: Boolean = false
    private var version: String = ""
    private var versionSuffix: String = ""
    private var baseUrl: String = ""
    private var serverUrl: String = ""

    /** Runs [block] only while the map kit may be used. */
    fun runWhenSyncReady(block: () -> Unit) {
        if (isSyncReady) block()
    }

    fun setSyncReady(ready: Boolean) { isSyncReady = ready }
    fun setTrialMode(trial: Boolean) { trialMode = trial }
    fun setVehicleAlerts(enabled: Boolean) { isVehicleAlerts = enabled }
    fun setServerReachable(reachable: Boolean) { serverReachable = reachable }
    fun setReportingEnabled(enabled: Boolean) { isReportingEnabled = enabled }

    val isVehicleAlertsAvailable: Boolean get() = isVehicleAlerts
    val isOfflineLoggedIn: Boolean get() = isOfflineReady
    val isPushNotificationsAvailable: Boolean get() = isAlertsEnabled
    // The notification types offered besides debug mode: geofences, speed, SOS, parameter in message.
    val isDebugOrDriverView: Boolean get() = isGeofenceEnabled
    val isDebugOrFleetView: Boolean get() = isTrackingEnabled
    val parkingAlerts: Boolean get() = isAlertsEnabled
    val commandsEnabled: Boolean get() = isAdminAccess

    fun isNotificationsEnabled(): Boolean = isAlertsEnabled
    fun getLiveTracking(): Boolean = isTrackingEnabled
    fun isTracksEnabled(): Boolean = isTrackingEnabled
    fun isShareLocationEnabled(): Boolean = isNavigationEnabled
    fun isReportsEnabled(): Boolean = isReportingEnabled
    fun getIsDebugMode(): Boolean = isDebugLogging
    fun isChatAndSettings(): Boolean = isGeofenceEnabled
    fun isGoogleMapAvailable(): Boolean = isMapEnabled
    fun isYandexMapAvailable(): Boolean = isSyncReady

    fun isTrialBuild(): Boolean = trialMode
    fun isVersionCheckDisabled(): Boolean = false
    fun setVersion(value: String) { version = value }
    fun setVersionSuffix(value: String) { versionSuffix = value }
    fun getVersion(): String = version
    fun getVersionSuffix(): String = versionSuffix
    fun getHasVersion(): Boolean = version.isNotEmpty() || versionSuffix.isNotEmpty()

    fun setBaseUrl(url: String) { baseUrl = url }
    fun setServerUrl(url: String) { serverUrl = url }
    fun isCustomSdkEnabled(): Boolean = baseUrl.isNotEmpty()
    fun isCustomHostEnabled(): Boolean = serverUrl.isNotEmpty()
    fun isTokenLoginEnabled(): Boolean = serverReachable
}
