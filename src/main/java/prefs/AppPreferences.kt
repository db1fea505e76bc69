/*
 * Exposes each stored setting as a Kotlin property whose delegate maps it to one SharedPreferences
 * key. The delegate factories set the type handling: plain types read with a default, nullable
 * strings, and JSON through Gson for lists, maps, objects and nullable numbers. Every read goes to
 * SharedPreferences and every write is an apply, so a read sees a write at once while the disk
 * write happens later. The setX functions write through the same properties. Streams settings and
 * the per-user sort order use keys built from ids. reset removes a few cached entries and clear
 * removes everything.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import com.jalberix.bravaro.domain.entities.Settings
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The session's preference store (SharedPreferences). A nullable value that was never written
 * reads as null; lists, maps and objects are kept as JSON.
 */
class AppPreferences(context: Context) {

    /**
     * Every property shares this one file, named by PREFERENCES_NAME.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * A missing key gives the default, and the elvis also covers a null arriving through the
     * platform type. The write uses apply, so the next read sees the value at once.
     */
    private fun string(key: String, default: String) = object : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(key, default) ?: default
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) = prefs.edit().putString(key, value).apply()
    }

    /**
     * Reads null when the key is absent. Writing null passes null to putString, which
     * SharedPreferences treats as removing the key.
     */
    private fun nullableString(key: String) = object : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getString(key, null)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) = prefs.edit().putString(key, value).apply()
    }

    /**
     * The primitive delegates return their default when the key was never written; booleans
     * default to false unless given otherwise, as firstLaunch is.
     */
    private fun boolean(key: String, default: Boolean = false) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Int reads default to 0 unless another default is passed.
     */
    private fun int(key: String, default: Int = 0) = object : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getInt(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) = prefs.edit().putInt(key, value).apply()
    }

    /**
     * Long reads default to 0, so a stored 0 and a missing key read the same; properties that must
     * tell these apart use json with a nullable type.
     */
    private fun long(key: String, default: Long = 0L) = object : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getLong(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) = prefs.edit().putLong(key, value).apply()
    }

    /**
     * Stores any value as its Gson JSON string and reads it back with the given Type; writing null
     * removes the key, so the property reads null again. For example, lastLoadTime = 42 stores
     * "42" and reads back 42, and lastLoadTime = null removes the entry.
     */
    private fun <T> json(key: String, type: Type) = object : ReadWriteProperty<Any, T?> {
        // The Type must describe T: javaObjectType for boxed numbers, and a TypeToken for generic
        // lists and maps, so Gson builds the right element types.
        override fun getValue(thisRef: Any, property: KProperty<*>): T? = prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }
        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
            if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putString(key, gson.toJson(value)).apply()
    }

    // Session and user
    var serverUrl: String by string("server_url", "")
    /** The server address the last session was opened on; see setBaseUrl. */
    val lastServerUrl: String by string("last_server_url", "")
    var sessionKey: String by string("session_id", "")
    @set:JvmName("storeGisSessionId") var gisSessionId: String by string("gis_session_id", "")
    /**
     * userId and login are written together by saveSession.
     */
    var userId: Long by long("user_id")
    var login: String by string("login", "")
    var email: String by string("email", "")
    var emailAvailable: Boolean by boolean("email_available")
    @set:JvmName("storeResourceId") var resourceId: Long by long("resource_id")
    @set:JvmName("storeAccessLevel") var accessLevel: Long by long("access_level")
    @set:JvmName("storeLoggedIn") var loggedIn: Boolean by boolean("logged_in")
    @set:JvmName("storePendingSync") var pendingSync: Boolean by boolean("pending_sync")
    @set:JvmName("storeToken") var token: String by string("token", "")
    @set:JvmName("storeSessionStartTime") var sessionStartTime: Long by long("session_start_time")
    @set:JvmName("storeLastSyncTime") var lastSyncTime: Long by long("last_sync_time")
    var lastLoginTime: Long by long("last_login_time")
    var lastUpdateTime: Long by long("last_update_time")
    /**
     * Nullable numbers such as this one go through json with the boxed class, so a missing key
     * reads null rather than 0.
     */
    var lastLoadTime: Long? by json("last_load_time", Long::class.javaObjectType)
    @set:JvmName("storeIsPasswordChangeAllowed") var isPasswordChangeAllowed: Boolean by boolean("password_change_allowed")
    @set:JvmName("storeMobileApps") var mobileApps: List<MobileAppData>? by json("mobile_apps", object : TypeToken<List<MobileAppData>>() {}.type)
    var deviceId: String? by nullableString("device_id")
    var countryCode: String by string("country_code", "")
    var serverDomain: String by string("server_domain", "")
    var trialUser: Boolean by boolean("trial_user")
    var isPremium: Boolean by boolean("premium")
    @set:JvmName("storeUserLimit") var userLimit: Long? by json("user_limit", Long::class.javaObjectType)
    @set:JvmName("storeSessionExpiry") var sessionExpiry: Long? by json("session_expiry", Long::class.javaObjectType)
    var settingsVersion: Long by long("settings_version")
    var featureBits: String? by nullableString("feature_bits")
    var featureFlagsRaw: String? by nullableString("feature_flags_raw")
    var flags: Int by int("flags")

    // Server clock: the offset word and the DST bounds of the server's zone
    var serverTime: Long by long("server_time")
    /**
     * This class stores the offset and the DST bounds as given and computes nothing from them.
     */
    var storedOffset: Int by int("stored_offset")
    /**
     * Each DST bound reads null until written, so an absent bound is told apart from 0.
     */
    var dstStart1: Long? by json("dst_start_1", Long::class.javaObjectType)
    var dstEnd1: Long? by json("dst_end_1", Long::class.javaObjectType)
    var dstStart2: Long? by json("dst_start_2", Long::class.javaObjectType)
    var dstEnd2: Long? by json("dst_end_2", Long::class.javaObjectType)

    // Monitoring
    @set:JvmName("storeMonitoringMode") var monitoringMode: MonitoringMode by object : ReadWriteProperty<Any, MonitoringMode> {
        // Stored by enum name. A missing key, or a name that matches no MonitoringMode, reads as
        // WEB.
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            MonitoringMode.values().firstOrNull { it.name == prefs.getString("monitoring_mode", null) } ?: MonitoringMode.WEB
        override fun setValue(thisRef: Any, property: KProperty<*>, value: MonitoringMode) =
            prefs.edit().putString("monitoring_mode", value.name).apply()
    }
    var monitoringJson: String? by nullableString("monitoring_json")
    var monitoringGroupIds: String? by nullableString("monitoring_group_ids")
    @set:JvmName("storeMonitoringEnabled") var monitoringEnabled: Boolean by boolean("monitoring_enabled")
    @set:JvmName("storeMonitoringStart") var monitoringStart: Long by long("monitoring_start")
    @set:JvmName("storeMonitoringEnd") var monitoringEnd: Long by long("monitoring_end")
    /**
     * The TypeToken gives Gson the Long key type, so the JSON object's string keys come back as
     * Long.
     */
    @set:JvmName("storeUnitTimestamps") var unitTimestamps: Map<Long, Long>? by json("unit_timestamps", object : TypeToken<Map<Long, Long>>() {}.type)
    var unitsCount: Int by int("units_count")
    /**
     * selectedUnitId, lastUnitId and previousUnitId read null until set, and writing null removes
     * them.
     */
    var selectedUnitId: Long? by json("selected_unit_id", Long::class.javaObjectType)
    var lastUnitId: Long? by json("last_unit_id", Long::class.javaObjectType)
    var previousUnitId: Long? by json("previous_unit_id", Long::class.javaObjectType)
    var unitSortMode: Int by int("unit_sort_mode")
    var storedSortOrder: Int by int("sort_order")
    var isGroupsLoaded: Boolean by boolean("groups_loaded")
    var isSynced: Boolean by boolean("synced")
    var isDirty: Boolean by boolean("dirty")
    var isAutoSave: Boolean by boolean("auto_save")
    var isOnline: Boolean by boolean("online")

    // Map and user settings
    @set:JvmName("storeCameraPosition") var cameraPosition: MapCameraPositionData? by json("camera_position", MapCameraPositionData::class.java)
    /**
     * Zoom values are nullable, so a zoom that was never set reads null rather than 0.0.
     */
    var mapZoom: Double? by json("map_zoom", Double::class.javaObjectType)
    var defaultZoom: Double? by json("default_zoom", Double::class.javaObjectType)
    var mapStyle: Int? by json("map_style", Int::class.javaObjectType)
    @set:JvmName("storeMapLayer") var mapLayer: Int by int("map_layer")
    @set:JvmName("storeMapSettings") var mapSettings: Int by int("map_settings")
    @set:JvmName("storeMapAnimated") var mapAnimated: Boolean by boolean("map_animated")
    @set:JvmName("storeMapZones") var mapZones: String? by nullableString("map_zones")
    @set:JvmName("storeMapZonesOld") var mapZonesOld: String? by nullableString("map_zones_old")
    @set:JvmName("storeZnsn") var znsn: String? by nullableString("znsn")
    @set:JvmName("storeZlg") var zlg: String? by nullableString("zlg")
    @set:JvmName("storeGprsDuration") var gprsDuration: Long? by json("gprs_duration", Long::class.javaObjectType)
    @set:JvmName("storeShowDirection") var showDirection: Boolean by boolean("show_direction")
    @set:JvmName("storeMoveDuration") var moveDuration: Long by long("move_duration")
    @set:JvmName("storeGeoDataSource") var geoDataSource: String by string("geo_data_source", "")
    @set:JvmName("storeGeofenceAlerts") var geofenceAlerts: Boolean by boolean("geofence_alerts")
    @set:JvmName("storeGeofenceMode") var geofenceMode: Boolean by boolean("geofence_mode")
    @set:JvmName("storeDateTimeFormat") var dateTimeFormat: String by string("date_time_format", "")
    /**
     * A read-only alias that reads the same key as dateTimeFormat.
     */
    val timeFormat: String get() = dateTimeFormat
    @set:JvmName("storeTimeRangeStart") var timeRangeStart: Long by long("time_range_start")
    @set:JvmName("storeTimeRangeEnd") var timeRangeEnd: Long by long("time_range_end")
    @set:JvmName("storeUnitColors") var unitColors: Map<Long, Int>? by json("unit_colors", object : TypeToken<Map<Long, Int>>() {}.type)
    @set:JvmName("storeSilentMode") var silentMode: Boolean by boolean("silent_mode")
    @set:JvmName("storeAutoRefresh") var autoRefresh: Boolean by boolean("auto_refresh")
    @set:JvmName("storeLocationEnabled") var locationEnabled: Boolean by boolean("location_enabled")
    /**
     * A read-only alias of locationEnabled; it reads the location_enabled key.
     */
    val gpsEnabled: Boolean get() = locationEnabled
    var trackingEnabled: Boolean by boolean("tracking_enabled")
    @set:JvmName("storeDriverMode") var driverMode: Boolean by boolean("driver_mode")
    @set:JvmName("storeShowTracks") var showTracks: Boolean by boolean("show_tracks")
    var timeZone: String by string("time_zone", "")
    @set:JvmName("storeSearchFilter") var searchFilter: String by string("search_filter", "")
    @set:JvmName("storeSearchText") var searchText: String by string("search_text", "")
    @set:JvmName("storeLanguage") var language: String by string("language", "")
    @set:JvmName("storeSelectedTheme") var selectedTheme: String? by nullableString("selected_theme")
    @set:JvmName("storeShowFilters") var showFilters: Boolean by boolean("show_filters")
    var startPage: Int by int("start_page")
    /**
     * The only boolean here that defaults to true: a fresh store reads as a first launch until
     * this is set to false.
     */
    var firstLaunch: Boolean by boolean("first_launch", true)
    var isShowHistory: Boolean by boolean("show_history")
    var isHistoryVisible: Boolean by boolean("history_visible")
    var alertLevel: Int by int("alert_level")
    /**
     * Writing null through setProfileTypes is not possible, but assigning null here removes the
     * key.
     */
    @set:JvmName("storeProfileTypes") var profileTypes: List<ProfileTypeLibraryItemData>? by json("profile_types", object : TypeToken<List<ProfileTypeLibraryItemData>>() {}.type)
    var notificationsOn: Boolean by boolean("notifications_on")
    var soundEnabled: Boolean by boolean("sound_enabled")
    var notificationsSilent: Boolean by boolean("notifications_silent")
    var notifyOnEvents: Boolean by boolean("notify_on_events")
    var isWebSocketEnabled: Boolean by boolean("web_socket")
    var isTrafficEnabled: Boolean by boolean("traffic")


    // Session services and the user's measure settings
    var isHashEnabled: Boolean by boolean("hash_enabled")
    var lastNotificationId: Long by long("last_notification_id")
    var measure: Int by int("measure")
    var serverVersion: String by string("server_version", "")
    var tripDetectorEnabled: Boolean by boolean("trip_detector")
    var restricted: Boolean by boolean("restricted")
    var speedingEventsEnabled: Boolean by boolean("speeding_events")
    var speedingMinInterval: Int by int("speeding_min_interval")
    var customLocale: String? by nullableString("custom_locale")
    var sensorsRequestEnabled: Boolean by boolean("sensors_request")
    var mapUrl: String by string("map_url", "")
    var distanceUnits: Int? by json("distance_units", Int::class.javaObjectType)
    var distanceOffset: Double? by json("distance_offset", Double::class.javaObjectType)
    var timezoneOffset: Double? by json("timezone_offset", Double::class.javaObjectType)
    var units: String by string("units", "")
    /**
     * The whole Settings object is kept as one JSON string, so changing one field means writing
     * the full object back.
     */
    var settings: Settings? by json("settings", Settings::class.java)
    /**
     * Unlike json, a missing key reads as an empty list and the setter always writes, so an empty
     * list stores "[]" rather than removing the key.
     */
    @set:JvmName("storeMapProviders") var mapProviders: List<MapProviderData> by object : ReadWriteProperty<Any, List<MapProviderData>> {
        override fun getValue(thisRef: Any, property: KProperty<*>): List<MapProviderData> =
            prefs.getString("map_providers", null)?.let { gson.fromJson<List<MapProviderData>>(it, object : TypeToken<List<MapProviderData>>() {}.type) } ?: emptyList()
        override fun setValue(thisRef: Any, property: KProperty<*>, value: List<MapProviderData>) =
            prefs.edit().putString("map_providers", gson.toJson(value)).apply()
    }

    /**
     * Keeps the signed-in user: id and name (the login).
     */
    fun saveSession(session: SessionData) {
        userId = session.user.id
        login = session.user.name
        // Besides the id and login, this also keeps the session's ajax version and its gis render
        // address.
        serverVersion = session.ajaxVersion
        mapUrl = session.gisRender
    }

    /**
     * Each function setter assigns its property, so the write goes through that property's
     * delegate and is applied to the store.
     */
    fun setSessionId(sessionId: String) { sessionKey = sessionId }
    fun setGisSessionId(sessionId: String) { gisSessionId = sessionId }
    /**
     * A null resource id or access level is stored as 0, so a later read cannot tell null from 0.
     */
    fun setResourceId(id: Long?) { resourceId = id ?: 0L }
    fun setAccessLevel(level: Long?) { accessLevel = level ?: 0L }
    /**
     * Passing null removes mobile_apps through the json delegate, and the property then reads
     * null.
     */
    fun setMobileApps(apps: List<MobileAppData>?) { mobileApps = apps }
    fun setMapZonesOld(value: String?) { mapZonesOld = value }
    fun setMapZones(value: String?) { mapZones = value }
    fun setZnsn(value: String?) { znsn = value }
    fun setZlg(value: String?) { zlg = value }
    fun setGprsDuration(value: Long?) { gprsDuration = value }
    fun setSessionStartTime(time: Long) { sessionStartTime = time }
    fun setLoggedIn(value: Boolean) { loggedIn = value }
    fun setPendingSync(value: Boolean) { pendingSync = value }
    fun setPasswordChangeAllowed(allowed: Boolean) { isPasswordChangeAllowed = allowed }
    fun setToken(value: String) { token = value }
    fun setLastSyncTime(time: Long) { lastSyncTime = time }
    fun setMonitoringEnabled(enabled: Boolean) { monitoringEnabled = enabled }
    fun setLocationEnabled(enabled: Boolean) { locationEnabled = enabled }
    fun setShowDirection(value: Boolean) { showDirection = value }
    fun setMoveDuration(value: Long) { moveDuration = value }
    fun setGeoDataSource(value: String) { geoDataSource = value }
    fun setMapLayer(value: Int) { mapLayer = value }
    fun setDateTimeFormat(format: String) { dateTimeFormat = format }
    fun setGeofenceAlerts(enabled: Boolean) { geofenceAlerts = enabled }
    fun setGeofenceMode(enabled: Boolean) { geofenceMode = enabled }
    fun setTimeRangeStart(time: Long) { timeRangeStart = time }
    fun setTimeRangeEnd(time: Long) { timeRangeEnd = time }
    fun setMonitoringStart(time: Long) { monitoringStart = time }
    fun setMonitoringEnd(time: Long) { monitoringEnd = time }
    fun setCameraPosition(position: MapCameraPositionData?) { cameraPosition = position }
    fun setUnitColors(colors: Map<Long, Int>?) { unitColors = colors }
    fun setSilentMode(enabled: Boolean) { silentMode = enabled }
    fun setAutoRefresh(enabled: Boolean) { autoRefresh = enabled }
    fun setMapAnimated(enabled: Boolean) { mapAnimated = enabled }
    fun setUnitTimestamps(map: Map<Long, Long>?) { unitTimestamps = map }
    fun setMapSettings(value: Int) { mapSettings = value }
    /**
     * A null limit or expiry removes the key; a later read gives null, not 0.
     */
    fun setUserLimit(limit: Long?) { userLimit = limit }
    fun setSessionExpiry(expiry: Long?) { sessionExpiry = expiry }
    fun setProfileTypes(items: List<ProfileTypeLibraryItemData>) { profileTypes = items }
    fun setStartupPage(page: Int) { startPage = page }
    /**
     * Stores the enum's name, which the monitoringMode delegate reads back.
     */
    fun setMonitoringMode(mode: MonitoringMode) { monitoringMode = mode }
    fun setDriverMode(enabled: Boolean) { driverMode = enabled }
    fun setShowTracks(enabled: Boolean) { showTracks = enabled }
    fun setSearchFilter(filter: String) { searchFilter = filter }
    fun setSearchText(text: String) { searchText = text }
    fun setLanguage(value: String) { language = value }
    fun setSelectedTheme(theme: String?) { selectedTheme = theme }
    fun setShowFilters(show: Boolean) { showFilters = show }
    /**
     * Always writes the list, even an empty one.
     */
    fun setMapProviders(providers: List<MapProviderData>) { mapProviders = providers }

    /** Marks the session as opened on this server address. */
    fun setBaseUrl(url: String) = prefs.edit().putString("last_server_url", url).apply()

    /** Stream settings stored per id and key; none stored gives the defaults. */
    fun saveUnitStreamsSettings(id: Long, key: String, settings: UnitStreamsSettingsData) =
        prefs.edit().putString("streams_$id:$key", gson.toJson(settings)).apply()

    /**
     * Reads the settings saved under the same id and key, for example "streams_12:a" for id 12 and
     * key "a"; an absent key gives a default UnitStreamsSettingsData.
     */
    fun getUnitStreamsSettings(id: Long, key: String): UnitStreamsSettingsData =
        prefs.getString("streams_$id:$key", null)?.let { gson.fromJson(it, UnitStreamsSettingsData::class.java) } ?: UnitStreamsSettingsData()

    /** Stream settings stored per unit. */
    fun saveUnitStreams(unitId: Long, settings: UnitStreamsSettingsData) =
        prefs.edit().putString("streams_$unitId", gson.toJson(settings)).apply()

    /**
     * Falls back to the defaults when findStreamsSettingsFor returns null.
     */
    fun getStreamsSettingsFor(unitId: Long): UnitStreamsSettingsData = findStreamsSettingsFor(unitId) ?: UnitStreamsSettingsData()

    /**
     * Reads the per-unit entry "streams_<unitId>". Its key has no colon, so it stays separate from
     * the id-and-key entries; it returns null when nothing is stored.
     */
    fun findStreamsSettingsFor(unitId: Long): UnitStreamsSettingsData? =
        prefs.getString("streams_$unitId", null)?.let { gson.fromJson(it, UnitStreamsSettingsData::class.java) }

    /**
     * A per-user value under "sort_order_<userId>" takes precedence; without one, the shared
     * sort_order value is used. For example, user 7 with no "sort_order_7" gets storedSortOrder.
     */
    fun getUnitSortOrder(userId: Long): Int = prefs.getInt("sort_order_$userId", storedSortOrder)

    /**
     * Drops the cached server data (unit timestamps, profile types, camera), keeping the session.
     */
    fun reset() = prefs.edit().remove("unit_timestamps").remove("profile_types").remove("camera_position").apply()

    /** Wipes the whole store. */
    fun clear() = prefs.edit().clear().apply()

    companion object {
        // All properties live in this one file, so clear wipes the session keys along with
        // everything else.
        const val PREFERENCES_NAME = "session"
    }
}
