/*
 * Declares a local settings store holding session values such as tokens, times and a user id,
 * app-wide switches, and per-unit view settings addressed by a unit id plus a section or page
 * string. AppSettingsDelegate reads and writes through it to serve PreferencesStore, and the
 * interface also lists many per-unit members that delegate does not use. Several getters return
 * nullable ids, so callers must handle an unset value.
 */
package app.settings

import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.data.model.UnitIconData

interface AppSettingsLocal {

    /**
     * Null when no user id is stored; AppSettingsDelegate passes this on as lastUpdateId.
     */
    fun getUserId(): Long?

    /** Whether the user switched the feature (Features keys) on on this device; off until then. */
    fun isFeatureEnabled(userId: Long, feature: String): Boolean
    fun clearUserSettings(userId: Long)

    fun getServerUrl(): String

    fun getUserName(): String

    /**
     * Both ends of the range come back together as one Int pair; setRange writes them together.
     */
    fun getRange(): Pair<Int, Int>

    fun setRange(range: Pair<Int, Int>)

    fun isAppStarted(): Boolean

    fun getLanguage(): String

    fun isAutoLogin(): Boolean

    fun setAutoLogin(enabled: Boolean)

    fun getLaunchCount(): Int

    fun setStartupPage(page: Int)

    fun isDebugEnabled(): Boolean

    fun setDebugEnabled(enabled: Boolean)

    fun getSyncInterval(): Long

    fun setSyncInterval(interval: Long)

    fun getLastLoginTime(): Long

    fun getToken(): String

    fun setToken(token: String)

    fun isLoaded(): Boolean

    fun setLoaded(loaded: Boolean)

    fun getRefreshToken(): String

    fun setRefreshToken(token: String)

    fun getLocale(): String

    fun getSessionStart(): Long

    fun setSessionStart(timestamp: Long)

    fun getSessionTimeout(): Long

    fun setSessionExpiry(expiry: Long)

    fun getTheme(): Int

    fun setTheme(theme: Int)

    fun isDarkTheme(): Boolean

    fun getPageSizeValue(): Int

    fun setPageSize(size: Int)

    fun setNotificationsEnabled(enabled: Boolean)

    fun isNotificationsEnabled(): Boolean

    fun getServerTime(): Long

    fun setServerTime(time: Long)

    fun getUnitLimit(): Int

    fun isKeepScreenOn(): Boolean

    fun setKeepScreenOn(enabled: Boolean)

    fun isSoundEnabled(): Boolean

    fun setSoundEnabled(enabled: Boolean)

    fun getLastSyncTime(): Long

    fun setLastSyncTime(time: Long)

    /**
     * Nullable like getUserId; the delegate exposes it as selectedId.
     */
    fun getLastUnitId(): Long?

    fun getUnitsCount(unitId: Long): Int

    /**
     * Addressed by both unit id and report type string; setReportProperties takes the same two
     * keys.
     */
    fun getReportProperties(unitId: Long, reportType: String): ReportExecutionPropertiesData

    fun setReportProperties(unitId: Long, reportType: String, data: ReportExecutionPropertiesData)

    /**
     * Called by AppSettingsDelegate.reset to drop the stored session.
     */
    fun clearSession()

    fun hasSectionFlag(unitId: Long, section: String): Boolean

    fun setSectionFlag(unitId: Long, section: String, value: Boolean)

    fun clearSectionState(unitId: Long, section: String)

    /**
     * Three boolean track card checks share the unit id and section key with setTrackCardFlag and
     * the configuration getter and setter.
     */
    fun isTrackCardVisible(unitId: Long, section: String): Boolean

    fun isTrackCardExpanded(unitId: Long, section: String): Boolean

    fun isTrackCardShown(unitId: Long, section: String): Boolean

    fun setTrackCardFlag(unitId: Long, section: String, hide: Boolean)

    fun getTrackCardConfiguration(unitId: Long, section: String): TrackCardConfigurationData

    fun getTimestampFor(type: String): Long

    fun setTrackCardConfiguration(unitId: Long, section: String, trackCardConfig: TrackCardConfigurationData)

    fun isReportVisible(unitId: Long, section: String): Boolean

    fun isReportExpanded(unitId: Long, section: String): Boolean

    fun getReportSetting(unitId: Long, section: String): String

    fun setReportExpanded(unitId: Long, section: String, value: Boolean)

    fun getSortMode(unitId: Long): Int

    /**
     * Unit card members mirror the track card ones: two checks, a configuration getter and setter,
     * an expanded setter and a reset, all keyed by unit id and section.
     */
    fun isUnitCardEnabled(unitId: Long, section: String): Boolean

    fun isUnitCardExpanded(unitId: Long, section: String): Boolean

    fun getUnitCardConfiguration(unitId: Long, section: String): UnitCardConfigurationData

    fun setUnitCardConfiguration(unitId: Long, section: String, unitCardConfig: UnitCardConfigurationData)

    fun setUnitCardExpanded(unitId: Long, section: String, value: Boolean)

    fun resetUnitCardConfiguration(unitId: Long, section: String)

    fun getCardSetting(unitId: Long, section: String): String

    fun getUserEmail(): String

    /**
     * This installation's id, made once and kept.
     */
    fun getDeviceId(): String

    fun getUnitIcons(): List<UnitIconData>

    fun setUnitIcons(icons: List<UnitIconData>)

    fun isFirstRun(): Boolean

    fun isPermissionGranted(permission: String): Boolean

    fun setPermissionGranted(permission: String, granted: Boolean)

    fun isOnline(): Boolean

    /**
     * setNavigationMenu takes the same unit id and page id pair plus a whole item list.
     */
    fun getNavigationMenu(unitId: Long, pageId: String): List<NavigationMenuItemData>

    fun setNavigationMenu(unitId: Long, pageId: String, items: List<NavigationMenuItemData>)

    fun getSectionCount(unitId: Long, pageId: String): Int

    fun setDefaultUnitId(id: Long)

    fun setDebugMode(enabled: Boolean)

    /**
     * Returns info section items for a unit and page; setBralaVia writes a list under the same
     * pair.
     */
    fun getBralaVia(unitId: Long, pageId: String): List<InfoSectionItemData>

    fun setInfoSectionOrder(unitId: Long, pageId: String, sectionType: Int)

    fun isSectionHidden(unitId: Long, pageId: String): Boolean

    fun setSectionValue(unitId: Long, pageId: String, value: String)

    fun setSectionTitle(unitId: Long, pageId: String, title: String)

    fun resetSection(unitId: Long, pageId: String)

    fun setBralaVia(unitId: Long, pageId: String, sections: List<InfoSectionItemData>)

    /**
     * Counters map a string key to an Int; setIconCounters takes a whole map rather than single
     * entries.
     */
    fun getIconCounters(): Map<String, Int>

    fun setIconCounters(counters: Map<String, Int>)

    fun clearTrackCard(unitId: Long, pageId: String)

    fun clearUnitCardFlags(unitId: Long, pageId: String)

    /**
     * The interval here is an Int, unlike setSyncInterval and setSessionExpiry, which take Long.
     */
    fun setRefreshInterval(interval: Int)
}
