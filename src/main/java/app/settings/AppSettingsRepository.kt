/*
 * Keeps the app's device settings in one private SharedPreferences file. Plain values sit under
 * fixed keys from the companion object. Lists and card or report configurations are written as
 * Gson JSON strings and read back with their declared types. Every getter returns a fixed default
 * when its key is absent (0, false, empty string, empty list, or a default configuration), and
 * several getters report only whether a key exists. Every write goes through an editor's apply(),
 * which updates memory at once and writes to disk in the background.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.data.model.UnitIconData
import java.util.Locale
import java.util.UUID

/**
 * AppSettingsLocal on SharedPreferences. Entries scoped by an id and a section are stored under
 * "name:id:section", so clearUserSettings can drop every entry of one id.
 */
class AppSettingsRepository(context: Context) : AppSettingsLocal {

    /**
     * Opened from PREFERENCES_NAME in private mode, so only this app can read it.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * A single Gson instance handles all JSON reads and writes.
     */
    private val gson = Gson()

    /**
     * Example: key("track_card", 42, "main") gives "track_card:42:main"; clearUserSettings relies
     * on the id sitting between the first and second colon.
     */
    private fun key(name: String, id: Long, section: String) = "$name:$id:$section"

    /**
     * Null when the key is absent; a stored string that does not parse as JSON of the given type
     * makes Gson throw, and nothing here catches it.
     */
    private fun <T> readJson(key: String, type: java.lang.reflect.Type): T? =
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    /**
     * Serializes value with Gson and stores it as a string.
     */
    private fun writeJson(key: String, value: Any) = prefs.edit().putString(key, gson.toJson(value)).apply()

    /**
     * Removes all given keys in one editor with a single apply; absent keys are ignored.
     */
    private fun remove(vararg keys: String) = prefs.edit().apply { keys.forEach { remove(it) } }.apply()

    /**
     * Key "feature:<userId>:<feature>"; false until stored.
     */
    override fun isFeatureEnabled(userId: Long, feature: String): Boolean =
        prefs.getBoolean(key("feature", userId, feature), false)

    /**
     * contains tells an absent id (null) from a stored 0.
     */
    override fun getUserId(): Long? = if (prefs.contains(USER_ID)) prefs.getLong(USER_ID, 0L) else null

    override fun clearUserSettings(userId: Long) {
        // Keeps keys whose second colon-separated part equals the id. Example: for id 42,
        // "unit_card:42:main" matches, and so do two-part keys such as "sort_mode:42" or
        // "units_count:42". "token" has no second part and stays.
        val scoped = prefs.all.keys.filter { it.split(":").getOrNull(1) == userId.toString() }
        remove(*scoped.toTypedArray())
    }

    override fun getServerUrl(): String = prefs.getString(SERVER_URL, "") ?: ""

    override fun getUserName(): String = prefs.getString(USER_NAME, "") ?: ""

    /**
     * Both ends default to 0.
     */
    override fun getRange(): Pair<Int, Int> = Pair(prefs.getInt(RANGE_START, 0), prefs.getInt(RANGE_END, 0))

    /**
     * Writes both ends in one edit.
     */
    override fun setRange(range: Pair<Int, Int>) =
        prefs.edit().putInt(RANGE_START, range.first).putInt(RANGE_END, range.second).apply()

    override fun isAppStarted(): Boolean = prefs.getBoolean(APP_STARTED, false)

    /**
     * Falls back to the device's language code, such as "en"; getLocale falls back to the full
     * locale string, such as "en_US".
     */
    override fun getLanguage(): String = prefs.getString(LANGUAGE, null) ?: Locale.getDefault().language

    override fun isAutoLogin(): Boolean = prefs.getBoolean(AUTO_LOGIN, false)

    override fun setAutoLogin(enabled: Boolean) = prefs.edit().putBoolean(AUTO_LOGIN, enabled).apply()

    override fun getLaunchCount(): Int = prefs.getInt(LAUNCH_COUNT, 0)

    override fun setStartupPage(page: Int) = prefs.edit().putInt(STARTUP_PAGE, page).apply()

    override fun isDebugEnabled(): Boolean = prefs.getBoolean(DEBUG, false)

    override fun setDebugEnabled(enabled: Boolean) = prefs.edit().putBoolean(DEBUG, enabled).apply()

    override fun getSyncInterval(): Long = prefs.getLong(SYNC_INTERVAL, 0L)

    override fun setSyncInterval(interval: Long) = prefs.edit().putLong(SYNC_INTERVAL, interval).apply()

    override fun getLastLoginTime(): Long = prefs.getLong(LAST_LOGIN_TIME, 0L)

    /**
     * Empty string when no token is stored.
     */
    override fun getToken(): String = prefs.getString(TOKEN, "") ?: ""

    override fun setToken(token: String) = prefs.edit().putString(TOKEN, token).apply()

    override fun isLoaded(): Boolean = prefs.getBoolean(LOADED, false)

    override fun setLoaded(loaded: Boolean) = prefs.edit().putBoolean(LOADED, loaded).apply()

    override fun getRefreshToken(): String = prefs.getString(REFRESH_TOKEN, "") ?: ""

    override fun setRefreshToken(token: String) = prefs.edit().putString(REFRESH_TOKEN, token).apply()

    override fun getLocale(): String = prefs.getString(LOCALE, null) ?: Locale.getDefault().toString()

    override fun getSessionStart(): Long = prefs.getLong(SESSION_START, 0L)

    override fun setSessionStart(timestamp: Long) = prefs.edit().putLong(SESSION_START, timestamp).apply()

    override fun getSessionTimeout(): Long = prefs.getLong(SESSION_EXPIRY, 0L)

    override fun setSessionExpiry(expiry: Long) = prefs.edit().putLong(SESSION_EXPIRY, expiry).apply()

    override fun getTheme(): Int = prefs.getInt(THEME, 0)

    override fun setTheme(theme: Int) = prefs.edit().putInt(THEME, theme).apply()

    override fun isDarkTheme(): Boolean = prefs.getBoolean(DARK_THEME, false)

    override fun getPageSizeValue(): Int = prefs.getInt(PAGE_SIZE, 0)

    override fun setPageSize(size: Int) = prefs.edit().putInt(PAGE_SIZE, size).apply()

    override fun setNotificationsEnabled(enabled: Boolean) = prefs.edit().putBoolean(NOTIFICATIONS, enabled).apply()

    override fun isNotificationsEnabled(): Boolean = prefs.getBoolean(NOTIFICATIONS, false)

    override fun getServerTime(): Long = prefs.getLong(SERVER_TIME, 0L)

    override fun setServerTime(time: Long) = prefs.edit().putLong(SERVER_TIME, time).apply()

    override fun getUnitLimit(): Int = prefs.getInt(UNIT_LIMIT, 0)

    override fun isKeepScreenOn(): Boolean = prefs.getBoolean(KEEP_SCREEN_ON, false)

    override fun setKeepScreenOn(enabled: Boolean) = prefs.edit().putBoolean(KEEP_SCREEN_ON, enabled).apply()

    override fun isSoundEnabled(): Boolean = prefs.getBoolean(SOUND, false)

    override fun setSoundEnabled(enabled: Boolean) = prefs.edit().putBoolean(SOUND, enabled).apply()

    override fun getLastSyncTime(): Long = prefs.getLong(LAST_SYNC_TIME, 0L)

    override fun setLastSyncTime(time: Long) = prefs.edit().putLong(LAST_SYNC_TIME, time).apply()

    /**
     * Reads the key setDefaultUnitId writes; null rather than 0 when it was never set.
     */
    override fun getLastUnitId(): Long? = if (prefs.contains(DEFAULT_UNIT_ID)) prefs.getLong(DEFAULT_UNIT_ID, 0L) else null

    /**
     * Two-part key "units_count:<unitId>", so key() is not used.
     */
    override fun getUnitsCount(unitId: Long): Int = prefs.getInt("$UNITS_COUNT:$unitId", 0)

    /**
     * With nothing stored a new default object is returned with "portrait" as its last argument;
     * it is not written back.
     */
    override fun getReportProperties(unitId: Long, reportType: String): ReportExecutionPropertiesData =
        readJson(key(REPORT_PROPERTIES, unitId, reportType), ReportExecutionPropertiesData::class.java)
            ?: ReportExecutionPropertiesData(null, null, null, null, "portrait")

    override fun setReportProperties(unitId: Long, reportType: String, data: ReportExecutionPropertiesData) =
        writeJson(key(REPORT_PROPERTIES, unitId, reportType), data)

    /**
     * Removes only the token, refresh token, session times and loaded flag; user name, server URL,
     * auto-login and all per-id entries stay.
     */
    override fun clearSession() = remove(TOKEN, REFRESH_TOKEN, SESSION_START, SESSION_EXPIRY, LOADED)

    override fun hasSectionFlag(unitId: Long, section: String): Boolean = prefs.getBoolean(key(SECTION_FLAG, unitId, section), false)

    override fun setSectionFlag(unitId: Long, section: String, value: Boolean) =
        prefs.edit().putBoolean(key(SECTION_FLAG, unitId, section), value).apply()

    override fun clearSectionState(unitId: Long, section: String) = remove(key(SECTION_FLAG, unitId, section))

    /**
     * True once any track card configuration is stored for this id and section, whatever it holds.
     */
    override fun isTrackCardVisible(unitId: Long, section: String): Boolean = prefs.contains(key(TRACK_CARD, unitId, section))

    /**
     * Compares the stored state string; the default configuration is "COLLAPSED", so an absent
     * entry gives false.
     */
    override fun isTrackCardExpanded(unitId: Long, section: String): Boolean =
        getTrackCardConfiguration(unitId, section).state == "EXPANDED"

    override fun isTrackCardShown(unitId: Long, section: String): Boolean = prefs.getBoolean(key(TRACK_CARD_SHOWN, unitId, section), false)

    /**
     * The value is stored as passed under the key isTrackCardShown reads.
     */
    override fun setTrackCardFlag(unitId: Long, section: String, hide: Boolean) =
        prefs.edit().putBoolean(key(TRACK_CARD_SHOWN, unitId, section), hide).apply()

    override fun getTrackCardConfiguration(unitId: Long, section: String): TrackCardConfigurationData =
        readJson(key(TRACK_CARD, unitId, section), TrackCardConfigurationData::class.java)
            ?: TrackCardConfigurationData("COLLAPSED", false, false)

    /**
     * Key "timestamp:<type>"; 0 when absent.
     */
    override fun getTimestampFor(type: String): Long = prefs.getLong("$TIMESTAMP:$type", 0L)

    override fun setTrackCardConfiguration(unitId: Long, section: String, trackCardConfig: TrackCardConfigurationData) =
        writeJson(key(TRACK_CARD, unitId, section), trackCardConfig)

    /**
     * True once setReportExpanded has stored either value for this id and section.
     */
    override fun isReportVisible(unitId: Long, section: String): Boolean = prefs.contains(key(REPORT_EXPANDED, unitId, section))

    override fun isReportExpanded(unitId: Long, section: String): Boolean = prefs.getBoolean(key(REPORT_EXPANDED, unitId, section), false)

    override fun getReportSetting(unitId: Long, section: String): String = prefs.getString(key(REPORT_SETTING, unitId, section), "") ?: ""

    override fun setReportExpanded(unitId: Long, section: String, value: Boolean) =
        prefs.edit().putBoolean(key(REPORT_EXPANDED, unitId, section), value).apply()

    /**
     * Two-part key "sort_mode:<unitId>"; 0 when absent.
     */
    override fun getSortMode(unitId: Long): Int = prefs.getInt("$SORT_MODE:$unitId", 0)

    /**
     * True while a unit card configuration is stored; resetUnitCardConfiguration makes it false
     * again.
     */
    override fun isUnitCardEnabled(unitId: Long, section: String): Boolean = prefs.contains(key(UNIT_CARD, unitId, section))

    override fun isUnitCardExpanded(unitId: Long, section: String): Boolean = prefs.getBoolean(key(UNIT_CARD_EXPANDED, unitId, section), false)

    /**
     * The default is a configuration with an empty list.
     */
    override fun getUnitCardConfiguration(unitId: Long, section: String): UnitCardConfigurationData =
        readJson(key(UNIT_CARD, unitId, section), UnitCardConfigurationData::class.java) ?: UnitCardConfigurationData(emptyList())

    override fun setUnitCardConfiguration(unitId: Long, section: String, unitCardConfig: UnitCardConfigurationData) =
        writeJson(key(UNIT_CARD, unitId, section), unitCardConfig)

    override fun setUnitCardExpanded(unitId: Long, section: String, value: Boolean) =
        prefs.edit().putBoolean(key(UNIT_CARD_EXPANDED, unitId, section), value).apply()

    override fun resetUnitCardConfiguration(unitId: Long, section: String) = remove(key(UNIT_CARD, unitId, section))

    override fun getCardSetting(unitId: Long, section: String): String = prefs.getString(key(CARD_SETTING, unitId, section), "") ?: ""

    override fun getUserEmail(): String = prefs.getString(USER_EMAIL, "") ?: ""

    /**
     * Generates a random UUID on the first call and stores it, so later calls return the same id
     * until the preferences are cleared.
     */
    override fun getDeviceId(): String = prefs.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_ID, it).apply() }

    /**
     * The TypeToken keeps the element type, which a plain class literal would lose for a generic
     * list.
     */
    override fun getUnitIcons(): List<UnitIconData> =
        readJson(UNIT_ICONS, object : TypeToken<List<UnitIconData>>() {}.type) ?: emptyList()

    override fun setUnitIcons(icons: List<UnitIconData>) = writeJson(UNIT_ICONS, icons)

    /**
     * Defaults to true, unlike the other flags here.
     */
    override fun isFirstRun(): Boolean = prefs.getBoolean(FIRST_RUN, true)

    /**
     * Key "permission:<permission>"; false until stored.
     */
    override fun isPermissionGranted(permission: String): Boolean = prefs.getBoolean("$PERMISSION:$permission", false)

    override fun setPermissionGranted(permission: String, granted: Boolean) =
        prefs.edit().putBoolean("$PERMISSION:$permission", granted).apply()

    override fun isOnline(): Boolean = prefs.getBoolean(ONLINE, false)

    override fun getNavigationMenu(unitId: Long, pageId: String): List<NavigationMenuItemData> =
        readJson(key(NAVIGATION_MENU, unitId, pageId), object : TypeToken<List<NavigationMenuItemData>>() {}.type) ?: emptyList()

    override fun setNavigationMenu(unitId: Long, pageId: String, items: List<NavigationMenuItemData>) =
        writeJson(key(NAVIGATION_MENU, unitId, pageId), items)

    /**
     * Counts the stored info sections; 0 when none are stored.
     */
    override fun getSectionCount(unitId: Long, pageId: String): Int = getBralaVia(unitId, pageId).size

    /**
     * Written under the same key getLastUnitId reads.
     */
    override fun setDefaultUnitId(id: Long) = prefs.edit().putLong(DEFAULT_UNIT_ID, id).apply()

    override fun setDebugMode(enabled: Boolean) = prefs.edit().putBoolean(DEBUG_MODE, enabled).apply()

    /**
     * Returns the sections as stored under INFO_SECTIONS; empty when nothing is stored, and
     * SessionRepositoryImpl then shows every section.
     */
    override fun getBralaVia(unitId: Long, pageId: String): List<InfoSectionItemData> =
        readJson(key(INFO_SECTIONS, unitId, pageId), object : TypeToken<List<InfoSectionItemData>>() {}.type) ?: emptyList()

    override fun setInfoSectionOrder(unitId: Long, pageId: String, sectionType: Int) =
        prefs.edit().putInt(key(SECTION_ORDER, unitId, pageId), sectionType).apply()

    /**
     * True while a section value is stored; setSectionValue makes it true and resetSection makes
     * it false.
     */
    override fun isSectionHidden(unitId: Long, pageId: String): Boolean = prefs.contains(key(SECTION_VALUE, unitId, pageId))

    override fun setSectionValue(unitId: Long, pageId: String, value: String) =
        prefs.edit().putString(key(SECTION_VALUE, unitId, pageId), value).apply()

    override fun setSectionTitle(unitId: Long, pageId: String, title: String) =
        prefs.edit().putString(key(SECTION_TITLE, unitId, pageId), title).apply()

    /**
     * Drops the order, value and title of the section together in one edit.
     */
    override fun resetSection(unitId: Long, pageId: String) =
        remove(key(SECTION_ORDER, unitId, pageId), key(SECTION_VALUE, unitId, pageId), key(SECTION_TITLE, unitId, pageId))

    override fun setBralaVia(unitId: Long, pageId: String, sections: List<InfoSectionItemData>) =
        writeJson(key(INFO_SECTIONS, unitId, pageId), sections)

    /**
     * Empty map when none are stored.
     */
    override fun getIconCounters(): Map<String, Int> =
        readJson(ICON_COUNTERS, object : TypeToken<Map<String, Int>>() {}.type) ?: emptyMap()

    override fun setIconCounters(counters: Map<String, Int>) = writeJson(ICON_COUNTERS, counters)

    /**
     * Removes both the configuration and the shown flag, so isTrackCardVisible and
     * isTrackCardShown both give false afterwards.
     */
    override fun clearTrackCard(unitId: Long, pageId: String) =
        remove(key(TRACK_CARD, unitId, pageId), key(TRACK_CARD_SHOWN, unitId, pageId))

    /**
     * Removes only the expanded flag; the stored unit card configuration stays.
     */
    override fun clearUnitCardFlags(unitId: Long, pageId: String) = remove(key(UNIT_CARD_EXPANDED, unitId, pageId))

    override fun setRefreshInterval(interval: Int) = prefs.edit().putInt(REFRESH_INTERVAL, interval).apply()

    /**
     * These strings are the stored keys: renaming one leaves values written under the old name
     * unread. Only PREFERENCES_NAME is visible outside the class.
     */
    companion object {
        const val PREFERENCES_NAME = "app_settings"
        private const val USER_ID = "user_id"
        private const val SERVER_URL = "server_url"
        private const val USER_NAME = "user_name"
        private const val RANGE_START = "range_start"
        private const val RANGE_END = "range_end"
        private const val APP_STARTED = "app_started"
        private const val LANGUAGE = "language"
        private const val AUTO_LOGIN = "auto_login"
        private const val LAUNCH_COUNT = "launch_count"
        private const val STARTUP_PAGE = "startup_page"
        private const val DEBUG = "debug"
        private const val DEBUG_MODE = "debug_mode"
        private const val SYNC_INTERVAL = "sync_interval"
        private const val LAST_LOGIN_TIME = "last_login_time"
        private const val TOKEN = "token"
        private const val LOADED = "loaded"
        private const val REFRESH_TOKEN = "refresh_token"
        private const val LOCALE = "locale"
        private const val SESSION_START = "session_start"
        private const val SESSION_EXPIRY = "session_expiry"
        private const val THEME = "theme"
        private const val DARK_THEME = "dark_theme"
        private const val PAGE_SIZE = "page_size"
        private const val NOTIFICATIONS = "notifications"
        private const val SERVER_TIME = "server_time"
        private const val UNIT_LIMIT = "unit_limit"
        private const val KEEP_SCREEN_ON = "keep_screen_on"
        private const val SOUND = "sound"
        private const val LAST_SYNC_TIME = "last_sync_time"
        // Shared by setDefaultUnitId and getLastUnitId.
        private const val DEFAULT_UNIT_ID = "default_unit_id"
        private const val UNITS_COUNT = "units_count"
        private const val REPORT_PROPERTIES = "report_properties"
        private const val SECTION_FLAG = "section_flag"
        private const val TRACK_CARD = "track_card"
        private const val TRACK_CARD_SHOWN = "track_card_shown"
        private const val TIMESTAMP = "timestamp"
        private const val REPORT_EXPANDED = "report_expanded"
        private const val REPORT_SETTING = "report_setting"
        private const val SORT_MODE = "sort_mode"
        private const val UNIT_CARD = "unit_card"
        private const val UNIT_CARD_EXPANDED = "unit_card_expanded"
        private const val CARD_SETTING = "card_setting"
        private const val USER_EMAIL = "user_email"
        private const val DEVICE_ID = "device_id"
        private const val UNIT_ICONS = "unit_icons"
        private const val FIRST_RUN = "first_run"
        private const val PERMISSION = "permission"
        private const val ONLINE = "online"
        private const val NAVIGATION_MENU = "navigation_menu"
        private const val INFO_SECTIONS = "info_sections"
        private const val SECTION_ORDER = "section_order"
        private const val SECTION_VALUE = "section_value"
        private const val SECTION_TITLE = "section_title"
        private const val ICON_COUNTERS = "icon_counters"
        private const val REFRESH_INTERVAL = "refresh_interval"
    }
}
