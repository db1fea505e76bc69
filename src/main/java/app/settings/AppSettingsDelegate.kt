/*
 * Implements PreferencesStore by forwarding every member to one AppSettingsLocal, so each read or
 * write goes straight to that store with no caching or state of its own. Several members forward
 * to a store method of a different name, so the store method, not the PreferencesStore name,
 * decides which value is touched. Only getUnitIcons does more than forward: it builds a model from
 * stored icon data.
 */
package app.settings

import app.config.ServerSettings
import app.data.PreferencesStore
import com.jalberix.bravaro.data.model.toDomain
import com.jalberix.bravaro.domain.entities.UnitIconsModel

class AppSettingsDelegate(private val appSettingsLocal: AppSettingsLocal) : PreferencesStore {
    override fun getLocale(): String = appSettingsLocal.getLocale()
    override val isVisible: Boolean
        get() = appSettingsLocal.isDarkTheme()
    override fun isEnabled(): Boolean = appSettingsLocal.isNotificationsEnabled()
    /**
     * Drops the whole stored session through clearSession rather than any single setting.
     */
    override fun reset() {
        appSettingsLocal.clearSession()
    }

    override fun getCount(id: Long): Int {
        return appSettingsLocal.getUnitsCount(id)
    }

    override fun getRetryCount(id: Long): Int {
        return appSettingsLocal.getSortMode(id)
    }

    /**
     * Nullable because the store's getUserId can return null.
     */
    override val lastUpdateId: Long?
        get() = appSettingsLocal.getUserId()
    override fun getName(): String = appSettingsLocal.getServerUrl()
    override val token: String
        get() = appSettingsLocal.getToken()
    /**
     * Nullable in the interface, yet never null here, since getPageSizeValue returns a non-null
     * Int.
     */
    override fun getLevel(): Int? = appSettingsLocal.getPageSizeValue()
    override val selectedId: Long?
        get() = appSettingsLocal.getLastUnitId()
    override val duration: Long
        get() = appSettingsLocal.getSessionTimeout()
    override val timestamp: Long
        get() = appSettingsLocal.getServerTime()
    override fun getStartTime(): Long = appSettingsLocal.getLastLoginTime()
    override val isLoaded: Boolean
        get() = appSettingsLocal.isLoaded()
    override val isLocked: Boolean
        get() = appSettingsLocal.isDebugEnabled()
    override val isSynced: Boolean
        get() = appSettingsLocal.isFirstRun()
    override val isOnline: Boolean
        get() = appSettingsLocal.isOnline()
    override fun getDescription(): String = appSettingsLocal.getRefreshToken()

    override fun getUnitIcons(sid: String): UnitIconsModel {
        return UnitIconsModel(ServerSettings.baseUrl + "/avl_library_image/0/32/", sid, appSettingsLocal.getUnitIcons().map { it.toDomain() })
    }

    override fun setNotificationsEnabled(enabled: Boolean) {
        appSettingsLocal.setNotificationsEnabled(enabled)
    }

    override fun setMuted(muted: Boolean) {
        appSettingsLocal.setKeepScreenOn(muted)
    }

    override fun setInterval(interval: Long) {
        appSettingsLocal.setSessionExpiry(interval)
    }

    override fun setDarkMode(enabled: Boolean) {
        appSettingsLocal.setDebugMode(enabled)
    }

    override fun setUpdateTime(time: Long) {
        appSettingsLocal.setLastSyncTime(time)
    }

    override fun setLimit(limit: Long) {
        appSettingsLocal.setSyncInterval(limit)
    }

    override fun setActive(active: Boolean) {
        appSettingsLocal.setSoundEnabled(active)
    }

    /**
     * Writes the argument into the stored token, the same value the token property reads back.
     */
    override fun setTitle(token: String) {
        appSettingsLocal.setToken(token)
    }

    override fun setTimeout(timeout: Long) {
        appSettingsLocal.setServerTime(timeout)
    }

    override fun setPageSize(size: Int) {
        appSettingsLocal.setPageSize(size)
    }

    /**
     * Stores the argument as the refresh token, which getDescription reads back.
     */
    override fun setEmail(token: String) {
        appSettingsLocal.setRefreshToken(token)
    }

    override fun setStartTime(time: Long) {
        appSettingsLocal.setSessionStart(time)
    }

    override fun setEndTime(time: Long) {
        appSettingsLocal.setDefaultUnitId(time)
    }
}
