/*
 * Declares the device-side session store as an interface that other classes read and write.
 * SessionRepositoryImpl fills it on sign-in through startNewSession, setToken, saveSession and
 * setLoggedIn(true). On sign-out it empties it through clearCache, clearAll and
 * setLoggedIn(false). Many reads are turned into domain values there: timeInfo into ServerTime,
 * cameraPosition into a map camera, and settings copied with one flag changed and written back
 * whole. UpdateSessionItems reads sid, language and getMeasure to query the server for units and
 * their states.
 */
package app.session

import app.util.ServerTime2
import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.domain.entities.Settings
import items.CounterType

/**
 * The signed-in session kept on the device: who is signed in, the session id, the server clock,
 * the monitored units and the user's stored settings.
 */
interface SessionLocal {
    fun setSessionReady(sessionReady: Boolean)
    fun getResourceNames(): List<String>?
    fun setResourceNames(resources: List<String>)
    /**
     * SessionRepositoryImpl.selectedAccountId reads 0 as no account and turns it into null.
     */
    fun accountId(): Long
    val loginHash: Int
    fun setReportTemplates(reportTemplates: List<ReportTemplateData>)
    val reportTemplates: List<ReportTemplateData>?
    fun setLastSyncTime(time: Long)
    /**
     * verifyCredentials calls this with the accepted token first, then setToken with the same
     * token, then saveSession and setLoggedIn(true).
     */
    fun startNewSession(token: String)
    fun setToken(token: String)
    fun getToken(): String
    val isLoggedIn: Boolean
    /**
     * verifyCredentials passes an empty group list here.
     */
    fun saveSession(session: SessionData, groups: List<GroupData>)
    fun setDstIntervals(intervals: List<Pair<Long, Long>>)
    val email: String
    val isSessionReady: Boolean
    val serverUrl: String
    fun userId(): Long
    /**
     * userName falls back to this while no name is set, and selectedUser turns an empty login into
     * null.
     */
    val login: String
    /**
     * An empty sid is read as no server session: logout then makes no server call and skips the
     * geofence cleanup for it.
     */
    fun sid(): String
    val unitsCount: Int
    val isGpsEnabled: Boolean
    val isTrackingEnabled: Boolean
    val deviceId: String
    fun mobileApps(): List<MobileAppData>?
    fun clearCache()
    /**
     * Only clearData calls this, after clearCache and after the report properties and last report
     * are set to null.
     */
    fun clearAll()
    fun saveMonitoringUnits(units: List<Long>, hosting: Boolean)
    fun saveMonitoringGroups(groupIds: Map<Long, List<Long>?>?, hosting: Boolean)
    fun saveUnitStreamsSettings(startTime: Long, fileTimestamp: String, settings: UnitStreamsSettingsData)
    fun saveUnitStreams(startTime: Long, settings: UnitStreamsSettingsData)
    fun getUnitStreamsSettings(startTime: Long, fileTimestamp: String): UnitStreamsSettingsData
    fun getStreamsSettingsFor(unitId: Long): UnitStreamsSettingsData
    fun setMonitoringEnabled(enabled: Boolean)
    fun setLocationEnabled(enabled: Boolean)
    fun isEmailAvailable(): Boolean
    fun isServerUrlChanged(): Boolean
    /**
     * Turned into ServerTime from its seconds and timeZone; timeZone.id is what getTimeZone
     * returns.
     */
    val timeInfo: ServerTime2
    fun getTimeInfoAt(millis: Long): ServerTime2
    fun setCurrentUnit(unit: UnitData?)
    /**
     * selectedUnit is null while this is null.
     */
    fun getCurrentUnit(): UnitData?
    fun applyUserProperties(user: UserData)
    fun setDateTimeFormat(dateTimeFormat: String)
    fun setGeofenceAlerts(enabled: Boolean)
    fun setGeofenceMode(enabled: Boolean)
    fun saveTimeRange(start: Long, end: Long, monitoringStart: Long?, monitoringEnd: Long?)
    fun setCameraPosition(position: MapCameraPositionData?)
    /**
     * While null, mapCameraPosition falls back to latitude and longitude 0.0 with defaultZoom, or
     * zoom 0 when that is null too.
     */
    val cameraPosition: MapCameraPositionData?
    fun setUnitColors(colorMap: Map<Long, Int>?)
    fun setSilentMode(enabled: Boolean)
    fun setAutoRefresh(enabled: Boolean)
    /**
     * Read only while the repository holds no auto-refresh value of its own.
     */
    val isAutoRefresh: Boolean
    fun setMapAnimated(enabled: Boolean)
    fun setMapZones(param: String)
    fun setLoggedIn(loggedIn: Boolean)
    val isFirstLaunch: Boolean
    val isShowHistory: Boolean
    var serverTime: Long
    val startPage: Int
    val mapZoom: Double?
    val monitoringMode: MonitoringMode
    val isWebMode: Boolean
    val selectedUnitId: Long?
    val lastUnitId: Long?
    val previousUnitId: Long?
    val unitSortMode: Int
    val storedSortOrder: Int
    fun getUnitSortOrder(userId: Long): Int
    fun getStoredFlags(): Int
    val alertLevel: Int
    val mapStyle: Int?
    val timeFormat: String
    val unitTimestamps: Map<Long, Long>
    fun setUnitTimestamps(map: Map<Long, Long>?)
    /**
     * Returned as is by the repository's groupedUnits.
     */
    val unitGroupIds: HashMap<Long, List<Long>>
    fun getAllowedIdsByType(hosting: Boolean): Map<CounterType, Set<Long>>
    /**
     * getFavoriteUnitIds passes false for both flags; the repository's getUnitIds passes its own
     * arguments straight through.
     */
    fun getUnitIds(just: Boolean, hosting: Boolean): List<Long>
    val isTrialUser: Boolean
    fun parseMonitoringIds(): HashMap<Long, List<Long>>
    fun getMonitoredUnitIds(group: Boolean): List<Long>
    fun restoreMonitoringUnitIds(): List<Long>?
    fun setMapSettings(mapSettings: Int)
    val countryCode: String
    val lastLoginTime: Long
    fun setUserLimit(userLimit: Long?)
    fun setSessionExpiry(sessionExpiry: Long?)
    /**
     * Backs lastSyncTime; reloadData sets the sync time to 0 through setLastSyncTime.
     */
    fun lastUpdate(): Long
    val isHistoryVisible: Boolean
    fun setProfileTypes(typeLibraryItems: List<ProfileTypeLibraryItemData>)
    val profileTypes: List<ProfileTypeLibraryItemData>?
    val settingsVersion: Long
    /**
     * Fallback for isNotificationsOn while the repository holds no override.
     */
    val isNotificationsOn: Boolean
    val isSoundEnabled: Boolean
    /**
     * isVibrationEnabled is the negation of this.
     */
    val isNotificationsSilent: Boolean
    val isNotifyOnEvents: Boolean
    fun setStartupPage(page: Int)
    val isDirty: Boolean
    val isAutoSave: Boolean
    val lastLoadTime: Long?
    val isGroupsLoaded: Boolean
    val isOnline: Boolean
    fun addMobileApp(mobileAppData: MobileAppData)
    fun removeMobileApp(mobileAppData: MobileAppData)
    fun getServerDomain(): String
    fun isWebSocketEnabled(): Boolean
    fun isTrialBuild(): Boolean
    fun isTrafficEnabled(): Boolean
    fun isPremium(): Boolean
    fun isVersionAllowed2304(): Boolean
    fun isPasswordChangeAllowed(): Boolean
    fun setPasswordChangeAllowed(allowed: Boolean)
    fun isVersionAllowed2405(): Boolean
    val isVersionAllowed2204: Boolean
    /**
     * Zoom used for the fallback camera when no camera position is stored.
     */
    val defaultZoom: Double?
    val mapMode: Int
    fun setDrivers(drivers: List<DriverData>)
    val drivers: List<DriverData>
    val trialExpiry: Long?
    val isTrialExpired: Boolean
    val featureFlags: Int
    val alertTimeAndMessage: Pair<Long, String>
    fun setSessionStartTime(startTime: Long)
    val mapProviders: List<MapProviderData>
    fun setMapProviders(keys: List<MapProviderData>)
    fun refreshBaseUrl(hasLogged: Boolean)
    fun getMonitoringJson(): String
    /**
     * What getUnitIdMap returns.
     */
    fun getMonitoringGroupIds(): HashMap<Long, List<Long>>
    fun isSynced(): Boolean
    fun setMonitoringMode(monitoringMode: MonitoringMode)
    fun setDriverMode(enabled: Boolean)
    fun setMapLayer(mapLayer: Int)
    fun setShowTracks(showTracks: Boolean)
    /**
     * UpdateSessionItems sends this, getMeasure and sid with its unit-state request.
     */
    val language: String

    fun setLastUpdate(time: Long)

    /** Hash of the server address that stamps the user's stored messages; 0 when hashing is off. */
    fun serverHash(): Int
    fun isHashEnabled(): Boolean
    fun lastNotificationId(): Long
    fun setCurrentMobileApp(mobileAppData: MobileAppData)
    fun setRegisteredMobileApp(mobileAppData: MobileAppData)

    /** The unit's stream settings, null when none are stored. */
    fun getStreamsSettings(unitId: Long): UnitStreamsSettings?
    fun saveStreamSettings(unitId: Long, settings: UnitStreamsSettings)

    /** The user's measure system: 0 metric, 1 US, 2 imperial. */
    fun getMeasure(): Int
    fun getServerVersion(): String
    fun isTripDetectorEnabled(): Boolean
    fun isRestricted(): Boolean
    fun isSpeedingEventsEnabled(): Boolean
    fun getSpeedingMinInterval(): Int
    fun getCustomLocale(): String?
    fun isSensorsRequestEnabled(): Boolean

    // GIS service settings of the session
    fun getMapUrl(): String
    fun getDistanceUnits(): Int?
    fun getDistanceOffset(): Double?
    fun getTimezoneOffset(): Double?
    fun getLocale(): String
    fun getUnits(): String

    /** The user's app and map settings with the session they belong to. */
    val settings: Settings
    fun saveSettings(settings: Settings)
}
