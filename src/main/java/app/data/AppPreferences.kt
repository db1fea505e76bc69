/*
 * Declares the app-wide settings and session store. Mutable properties cover map, track, report
 * and UI flags, and read-only properties expose selection, server time and the current user. Its
 * operations handle unit selection and grouping, geofence visibility, theme, token, search,
 * navigation menu and logout.
 */
package app.data

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import com.jalberix.bravaro.domain.entities.MapCameraPositionDomain
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain

interface AppPreferences {

    var userLocale: String
    var mapStyle: String
    /**
     * Read-only in this interface, which offers no setter for the selected track.
     */
    val selectedTrackId: Long
    var reportProperties: ReportExecutionPropertiesDomain
    /**
     * Nullable, unlike selectedTrackId, so callers must handle the case where no account is
     * selected.
     */
    val selectedAccountId: Long?
    val selectedGroupId: Long?
    var isMapReady: Boolean
    var unitCardConfiguration: UnitCardConfigurationDomain
    var isAutoRefresh: Boolean
    var userName: String
    var trackCardConfiguration: TrackCardConfigurationDomain
    var mapCameraPosition: MapCameraPositionDomain
    fun resetFilters()
    fun resetTrackCardConfiguration()
    fun getUnitNames(id: Long, ids: LongArray): String
    /**
     * Pairs an id with a nullable name, so the name can be absent even when the pair itself is
     * not.
     */
    val selectedUser: Pair<Long, String?>
    fun resetState()
    fun clearCache()
    fun clearData()
    /**
     * kotlin.collections.HashMap, returned by getUnitIdMap, is a typealias of java.util.HashMap,
     * so both members expose the same mutable map type.
     */
    val groupedUnits: java.util.HashMap<Long, List<Long>>
    fun getUnitIds(groupIds: Boolean, deleted: Boolean): List<Long>
    fun setUnitIds(ids: List<Long>, selected: Boolean)
    fun clearSelection()
    fun getUnitIndex(unitId: Long): Int
    fun getFavoriteUnitIds(favorite: Boolean): List<Long>
    fun refresh()
    /**
     * Takes an explicit timestamp, while serverTime below needs no argument.
     */
    fun getServerTimeAt(timestamp: Long): ServerTime
    val serverTime: ServerTime
    var isNotificationsOn: Boolean
    var isExpanded: Boolean
    val selectedUnit: AppUnit?
    fun reloadData()
    val lastSyncTime: Long
    var isSelectionMode: Boolean
    fun getUnitIdMap(): HashMap<Long, List<Long>>
    val isLoggedIn: Boolean
    val itemCount: Int
    var isTracking: Boolean
    var isShowingDialog: Boolean
    val isDataAvailable: Boolean
    var isCompactMode: Boolean
    var screenSize: Pair<Int, Int>
    var currentScreen: String
    var isSearching: Boolean
    var pageCount: Int
    var isSplitView: Boolean
    val userId: Long
    /**
     * A synchronous Boolean result, so callers learn only whether the check passed, not why it
     * failed.
     */
    fun verifyCredentials(username: String, password: String, locale: String): Boolean
    var isAutoLogin: Boolean
    val isPremium: Boolean
    val isFirstLaunch: Boolean
    val isHintShown: Boolean
    val isSoundEnabled: Boolean
    val isVibrationEnabled: Boolean
    val isClusteringEnabled: Boolean
    val isTrafficEnabled: Boolean
    /**
     * Kotlin picks the overload by argument count: one argument selects this nullable form, and
     * two select the form with accountsCleared.
     */
    fun setSelectedTheme(theme: String?)
    fun setSelectedTheme(theme: String, accountsCleared: Boolean)
    fun getTimeZone(): String
    fun getToken(): String
    fun setSearchFilter(filter: String)
    fun setSearchText(text: String)
    fun setLanguage(language: String)
    fun setToken(token: String)
    fun setShowFilters(show: Boolean)
    fun setShowLabels(show: Boolean)
    val lastLoginTime: Long
    var zoomLevel: Int
    var isDebugMode: Boolean
    val appVersionCode: Int
    /**
     * resourceId may be null, and refresh and force default to false, so a three-argument call
     * leaves both off.
     */
    fun changeGeoFencesVisibility(
        resourceId: Long?,
        groupIds: List<Long>,
        visible: Boolean,
        refresh: Boolean = false,
        force: Boolean = false
    )
    /**
     * force defaults to false, so logout(message) is the plain form.
     */
    fun logout(message: String, force: Boolean = false)
    fun setSearchQuery(query: String)
    /**
     * Paired with setNavigationMenu, which takes the same List of NavigationMenuItem.
     */
    fun getNavigationMenu(): List<NavigationMenuItem>
    val currentUser: AppUser
    fun dismiss(text: String)
    fun setNavigationMenu(items: List<NavigationMenuItem>)
    var infoSectionItems: List<InfoSectionItem>
    var isMuted: Boolean
    /** The track setup's saved unit, interval and markers (JSON); null until first saved. */
    var trackSettings: String?
    /** True until the tracks screen has been opened once; refresh() clears it. */
    fun isFirstRun(): Boolean
    /**
     * Read side of setShowMap; setShowTraffic has no matching getter here.
     */
    fun isMapVisible(): Boolean
    fun setShowMap(show: Boolean)
    fun setShowTraffic(show: Boolean)

}
