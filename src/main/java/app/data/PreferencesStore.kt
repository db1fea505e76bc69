/*
 * Declares a preference store of flags, times, counts and profile strings. Values are mostly
 * written through setters and read back through properties or getters.
 */
package app.data

import com.jalberix.bravaro.domain.entities.UnitIconsModel

interface PreferencesStore {

    val isLoaded: Boolean
    fun isEnabled(): Boolean
    fun setUpdateTime(value: Long)

    val isVisible: Boolean
    /**
     * Read side of setStartTime; setEndTime has no getter here.
     */
    fun getStartTime(): Long
    fun setNotificationsEnabled(value: Boolean)

    fun setActive(value: Boolean)
    fun setMuted(value: Boolean)
    fun setPageSize(value: Int)
    fun setTimeout(value: Long)

    fun setStartTime(value: Long)

    fun setEndTime(value: Long)

    fun setLimit(value: Long)

    val duration: Long
    fun setInterval(value: Long)
    val token: String
    val timestamp: Long
    /**
     * getCount takes an id, while getRetryCount takes an offset; both return Int.
     */
    fun getCount(id: Long): Int
    fun getRetryCount(offset: Long): Int
    val isOnline: Boolean
    /**
     * lastUpdateId and getLevel are nullable, so callers must handle absent values.
     */
    val lastUpdateId: Long?
    fun getLevel(): Int?
    fun getDescription(): String
    fun getName(): String
    fun getLocale(): String
    fun setEmail(value: String)
    fun setTitle(value: String)
    val selectedId: Long?
    val isSynced: Boolean
    val isLocked: Boolean
    /**
     * Looks icons up by name and returns a non-null UnitIconsModel.
     */
    fun getUnitIcons(name: String): UnitIconsModel
    fun reset()

    fun setDarkMode(enabled: Boolean)
}
