/*
 * Implements AppPreferences over SessionLocal, AppSettingsLocal and the unit, address, geofence
 * and report stores. Its values come in three kinds. Some are read through on every access. Some
 * are cached overrides that fall back to the stored value while null (locale, notifications,
 * auto-refresh, user name). The rest is screen state, such as selection, search text and dialog
 * flags, that lives only in this object. verifyCredentials opens a session by token and fills
 * SessionLocal, the analytics user id and the geofence sid. logout undoes this, ending in
 * clearData, which empties caches, report state and the stored session and then resets the screen
 * state.
 */
package app.session

import app.config.ServerSettings
import app.data.AppPreferences
import app.event.EventPublisher
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceService
import app.gis.AddressLocalSource
import app.units2.RemoteApi
import app.reports.ReportsLocal
import app.settings.AppSettingsLocal
import app.units2.UnitStore
import app.units2.toUnit
import analytics2.AnalyticsApi
import bravaro.remote.session.toSessionData
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.InfoSectionType
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import com.jalberix.bravaro.domain.entities.MapCameraPositionDomain
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import com.google.gson.JsonObject

/**
 * The app's preferences and session state over the stored session (SessionLocal), the app
 * settings, and the local and remote stores that signing in and out must fill or clear. Screen
 * state (selection, search, flags of the open screens) lives as long as this object.
 */
class SessionRepositoryImpl(
    private val sessionLocal: SessionLocal,
    private val sessionRemote: SessionRemote,
    private val itemRemote: RemoteApi,
    private val itemLocal: UnitStore,
    private val appSettingsLocal: AppSettingsLocal,
    private val gisLocal: AddressLocalSource,
    private val geoFenceLocal: GeoFenceService,
    private val reportsLocal: ReportsLocal,
    private val eventObservable: EventPublisher,
    private val geoFenceRemote: GeoFenceRemoteSource,
    private val httpClient: AnalyticsApi
) : AppPreferences {

    /**
     * Override for userLocale, set by setLanguage and by verifyCredentials; clearData leaves it as
     * is, so it outlives a sign-out.
     */
    private var locale: String? = null
    /**
     * Null until isNotificationsOn is set; while null the stored value is read.
     */
    private var notificationsOn: Boolean? = null
    /**
     * Cache for isAutoRefresh; its setter also writes the value to SessionLocal.
     */
    private var autoRefresh: Boolean? = null
    private var mapVisible = false
    /**
     * Override for userName; null falls back to the stored login.
     */
    private var name: String? = null
    /**
     * Selected unit ids; the linked set keeps the order of selection and drops repeats.
     */
    private val selectedIds = LinkedHashSet<Long>()
    private val favoriteIds = LinkedHashSet<Long>()
    /**
     * Hidden geofence group ids per resource id; the null key holds groups hidden across all
     * resources.
     */
    private val hiddenGeoFenceGroups = HashMap<Long?, MutableSet<Long>>()
    /**
     * Texts passed to dismiss; isHintShown looks for "hint" here.
     */
    private val dismissed = HashSet<String>()
    private var searchFilter = ""
    private var searchText = ""
    private var searchQuery = ""
    private var showFilters = false
    private var theme: String? = null
    /**
     * True at construction and after each successful verifyCredentials. refresh sets it false, and
     * UpdateSessionItems calls refresh on every run that is neither forced nor initial.
     */
    private var firstRun = true

    override var userLocale: String
        get() = locale ?: sessionLocal.getLocale()
        set(value) { locale = value }
    override var mapStyle: String = ""
    override var selectedTrackId: Long = 0L
        private set
    /**
     * With no stored properties the getter returns a new default object with "portrait" as its
     * last argument; clearData stores null again.
     */
    override var reportProperties: ReportExecutionPropertiesDomain
        get() = reportsLocal.reportProperties ?: ReportExecutionPropertiesDomain(null, null, null, null, "portrait")
        set(value) { reportsLocal.reportProperties = value }
    /**
     * An account id of 0 becomes null.
     */
    override val selectedAccountId: Long?
        get() = sessionLocal.accountId().takeIf { it != 0L }
    override var selectedGroupId: Long? = null
        private set
    override var isMapReady: Boolean = false
    override var unitCardConfiguration = UnitCardConfigurationDomain()
    /**
     * The setter writes both the cache and SessionLocal so the two agree.
     */
    override var isAutoRefresh: Boolean
        get() = autoRefresh ?: sessionLocal.isAutoRefresh
        set(value) {
            autoRefresh = value
            sessionLocal.setAutoRefresh(value)
        }
    override var userName: String
        get() = name ?: sessionLocal.login
        set(value) { name = value }
    override var trackCardConfiguration = DEFAULT_TRACK_CARD
    /**
     * With no stored position and a default zoom of 12.0 the getter gives (0.0, 0.0, 12f); with
     * neither stored it gives zoom 0f. The setter always writes a non-null position.
     */
    override var mapCameraPosition: MapCameraPositionDomain
        get() = sessionLocal.cameraPosition?.let { MapCameraPositionDomain(it.latitude, it.longitude, it.zoom) }
            ?: MapCameraPositionDomain(0.0, 0.0, sessionLocal.defaultZoom?.toFloat() ?: 0f)
        set(value) { sessionLocal.setCameraPosition(MapCameraPositionData(value.latitude, value.longitude, value.zoom)) }

    /**
     * Clears the three search strings and hides the filter panel; resetState calls it as its last
     * step.
     */
    override fun resetFilters() {
        searchFilter = ""
        searchText = ""
        searchQuery = ""
        showFilters = false
    }

    override fun resetTrackCardConfiguration() {
        trackCardConfiguration = DEFAULT_TRACK_CARD
    }

    /**
     * Puts id in front of ids, drops repeats and skips ids the unit store does not know. Example:
     * id 5 and ids [7, 5, 9] with 9 unknown give the names of units 5 and 7 joined by ", ".
     */
    override fun getUnitNames(id: Long, ids: LongArray): String =
        (longArrayOf(id) + ids).distinct().mapNotNull { itemLocal.getUnit(it)?.name }.joinToString(", ")

    override val selectedUser: Pair<Long, String?>
        get() = sessionLocal.userId() to sessionLocal.login.ifEmpty { null }

    /**
     * Turns off every screen flag and empties the selection and search state; the locale,
     * notification and auto-refresh overrides are kept.
     */
    override fun resetState() {
        isSelectionMode = false
        isSearching = false
        isShowingDialog = false
        isExpanded = false
        clearSelection()
        resetFilters()
    }

    /**
     * Clears the stored session cache and the unit, address and geofence caches; reports and the
     * signed-in flag are left.
     */
    override fun clearCache() {
        sessionLocal.clearCache()
        itemLocal.clear()
        gisLocal.clear()
        geoFenceLocal.clearCache()
    }

    /**
     * Order: caches first, then report state, then everything SessionLocal keeps, and screen state
     * last.
     */
    override fun clearData() {
        clearCache()
        reportsLocal.reportProperties = null
        reportsLocal.lastReport = null
        sessionLocal.clearAll()
        resetState()
    }

    override val groupedUnits: java.util.HashMap<Long, List<Long>>
        get() = sessionLocal.unitGroupIds

    override fun getUnitIds(groupIds: Boolean, deleted: Boolean): List<Long> = sessionLocal.getUnitIds(groupIds, deleted)

    override fun setUnitIds(ids: List<Long>, selected: Boolean) {
        // Adds or removes ids as a group; removing an id that is not selected does nothing.
        if (selected) selectedIds.addAll(ids) else selectedIds.removeAll(ids.toSet())
    }

    override fun clearSelection() = selectedIds.clear()

    /**
     * Gives -1 when the unit store does not hold the id.
     */
    override fun getUnitIndex(unitId: Long): Int = itemLocal.getUnitIds().indexOf(unitId)

    /**
     * Keeps the stored order of unit ids; favorite true keeps ids in favoriteIds, false keeps the
     * rest.
     */
    override fun getFavoriteUnitIds(favorite: Boolean): List<Long> =
        sessionLocal.getUnitIds(false, false).filter { (it in favoriteIds) == favorite }

    override fun refresh() {
        firstRun = false
    }

    /**
     * Converts the stored time info at that instant into a ServerTime of its seconds and time
     * zone.
     */
    override fun getServerTimeAt(timestamp: Long): ServerTime =
        sessionLocal.getTimeInfoAt(timestamp).let { ServerTime(it.seconds, it.timeZone) }

    override val serverTime: ServerTime
        get() = sessionLocal.timeInfo.let { ServerTime(it.seconds, it.timeZone) }
    override var isNotificationsOn: Boolean
        get() = notificationsOn ?: sessionLocal.isNotificationsOn
        set(value) { notificationsOn = value }
    override var isExpanded: Boolean = false
    /**
     * Null when no current unit is stored; otherwise it is rebuilt with the current sid and time
     * info on each read.
     */
    override val selectedUnit: AppUnit?
        get() = sessionLocal.getCurrentUnit()?.toUnit(sessionLocal.sid(), 0, sessionLocal.timeInfo, false, false)

    /**
     * Zeroes the stored sync time and refreshes the geofence store; UpdateSessionItems calls this
     * on forced and initial runs instead of refresh.
     */
    override fun reloadData() {
        sessionLocal.setLastSyncTime(0L)
        geoFenceLocal.refresh()
    }

    override val lastSyncTime: Long
        get() = sessionLocal.lastUpdate()
    override var isSelectionMode: Boolean = false

    override fun getUnitIdMap(): HashMap<Long, List<Long>> = sessionLocal.getMonitoringGroupIds()

    override val isLoggedIn: Boolean
        get() = sessionLocal.isLoggedIn
    override val itemCount: Int
        get() = sessionLocal.unitsCount
    override var isTracking: Boolean = false
    override var isShowingDialog: Boolean = false
    /**
     * True when the unit store holds at least one unit.
     */
    override val isDataAvailable: Boolean
        get() = itemLocal.getUnitList().isNotEmpty()
    override var isCompactMode: Boolean = false
    override var screenSize: Pair<Int, Int> = 0 to 0
    override var currentScreen: String = ""
    override var isSearching: Boolean = false
    override var pageCount: Int = 0
    override var isSplitView: Boolean = false
    override val userId: Long
        get() = sessionLocal.userId()

    /**
     * Signs in with the token the user gives as password; the session is kept when the server
     * accepts it and, if a user name is given, it is the signed-in user's.
     */
    override fun verifyCredentials(username: String, password: String, locale: String): Boolean {
        // The password field carries the token; it is sent as the token property of a one-field
        // JSON object.
        val params = JsonObject().apply { addProperty("token", password) }.toString()
        // A call that yields no session value ends the sign-in with false and stores nothing.
        val session = sessionRemote.loginToken(ServerSettings.baseUrl, params).value ?: return false
        // An empty user name skips the check. Otherwise the name must match the server's user
        // name, ignoring case; on a mismatch the server session just opened is closed before
        // returning false.
        if (username.isNotEmpty() && !session.user.name.equals(username, ignoreCase = true)) {
            sessionRemote.logout(ServerSettings.baseUrl, session.sessionId)
            return false
        }
        // Stored in this order: new session with the token, the token again, the session data with
        // no groups, then the signed-in flag.
        sessionLocal.startNewSession(password)
        sessionLocal.setToken(password)
        sessionLocal.saveSession(session.toSessionData(), emptyList())
        sessionLocal.setLoggedIn(true)
        // Analytics and the geofence store receive the new user id and sid; logout sets the
        // analytics id back to empty.
        httpClient.setUserId(session.user.id.toString())
        geoFenceLocal.setSid(session.sessionId)
        // An empty locale leaves the current userLocale untouched.
        if (locale.isNotEmpty()) userLocale = locale
        firstRun = true
        return true
    }

    override var isAutoLogin: Boolean
        get() = appSettingsLocal.isAutoLogin()
        set(value) = appSettingsLocal.setAutoLogin(value)
    override val isPremium: Boolean
        get() = sessionLocal.isPremium()
    override val isFirstLaunch: Boolean
        get() = sessionLocal.isFirstLaunch
    override val isHintShown: Boolean
        get() = "hint" in dismissed
    override val isSoundEnabled: Boolean
        get() = sessionLocal.isSoundEnabled
    /**
     * Vibration is on unless stored notifications are silent.
     */
    override val isVibrationEnabled: Boolean
        get() = !sessionLocal.isNotificationsSilent
    override val isClusteringEnabled: Boolean
        get() = sessionLocal.settings.isClustering
    override val isTrafficEnabled: Boolean
        get() = sessionLocal.isTrafficEnabled()

    override fun isMapVisible(): Boolean = mapVisible

    override fun setShowMap(show: Boolean) {
        mapVisible = show
    }

    override fun setShowTraffic(show: Boolean) {
        // Reads the stored settings, copies them with only the traffic flag changed and saves the
        // whole object back.
        sessionLocal.saveSettings(sessionLocal.settings.copy(isUseGoogleTraffic = show))
    }

    override fun setSelectedTheme(theme: String?) {
        this.theme = theme
    }

    /**
     * With accountsCleared true this also runs clearData, which wipes the stored session and the
     * screen state.
     */
    override fun setSelectedTheme(theme: String, accountsCleared: Boolean) {
        this.theme = theme
        if (accountsCleared) clearData()
    }

    override fun getTimeZone(): String = sessionLocal.timeInfo.timeZone.id

    override fun setSearchFilter(filter: String) {
        searchFilter = filter
    }

    override fun setSearchText(text: String) {
        searchText = text
    }

    override fun setLanguage(language: String) {
        userLocale = language
    }

    override fun setToken(token: String) = sessionLocal.setToken(token)
    override fun getToken(): String = sessionLocal.getToken()

    override fun setShowFilters(show: Boolean) {
        showFilters = show
    }

    override fun setShowLabels(show: Boolean) = sessionLocal.saveSettings(sessionLocal.settings.copy(isUseUnitName = show))

    override val lastLoginTime: Long
        get() = sessionLocal.lastLoginTime
    override var zoomLevel: Int = 0
    override var isDebugMode: Boolean
        get() = appSettingsLocal.isDebugEnabled()
        set(value) = appSettingsLocal.setDebugEnabled(value)
    override val appVersionCode: Int
        get() = sessionLocal.settingsVersion.toInt()

    override fun changeGeoFencesVisibility(resourceId: Long?, groupIds: List<Long>, visible: Boolean, refresh: Boolean, force: Boolean) {
        // Updates the per-resource hidden set first: visible removes the group ids, hidden adds
        // them.
        val hidden = hiddenGeoFenceGroups.getOrPut(resourceId) { HashSet() }
        if (visible) hidden.removeAll(groupIds.toSet()) else hidden.addAll(groupIds)
        // Collects (resourceId, geofence id) pairs of geofences in the given groups, limited to
        // resourceId unless it is null. Example: groups [3] with resourceId 10 pick only group 3
        // of resource 10; with null they pick group 3 of every resource.
        val inGroups = geoFenceLocal.getGroups().filter { it.geoFencesGroupId in groupIds && (resourceId == null || it.resourceId == resourceId) }
            .flatMap { group -> group.geoFences.orEmpty().map { group.resourceId to it } }.toSet()
        // Only geofences whose pair is in that set get the new visibility; all others are copied
        // unchanged into the replacement list.
        geoFenceLocal.replaceGeoFences(geoFenceLocal.getGeoFences().map { if ((it.resourceId to it.geoFenceId) in inGroups) it.copy(isVisible = visible) else it })
        // Without refresh or force the store holds the new list but is not refreshed.
        if (refresh || force) geoFenceLocal.refresh()
    }

    /** Closes the server session (unless forced off without the server), then clears what it kept. */
    override fun logout(message: String, force: Boolean) {
        // Read before anything is cleared, since clearData empties the stored session.
        val sid = sessionLocal.sid()
        // force skips the server call; an empty sid means there is no server session to close.
        if (!force && sid.isNotEmpty()) sessionRemote.logout(ServerSettings.baseUrl, sid)
        httpClient.setUserId("")
        // Drops what the geofence remote source holds for this sid.
        if (sid.isNotEmpty()) geoFenceRemote.clearForSid(sid)
        clearData()
        // The signed-in flag goes false last, after clearData.
        sessionLocal.setLoggedIn(false)
    }

    override fun setSearchQuery(query: String) {
        searchQuery = query
    }

    /** The user's stored tab order, or every root tab in id order while nothing is stored. */
    override fun getNavigationMenu(): List<NavigationMenuItem> =
        appSettingsLocal.getNavigationMenu(sessionLocal.userId(), MENU_PAGE)
            .map { NavigationMenuItem(it.id, it.isVisible) }
            .ifEmpty { (0..9).map { NavigationMenuItem(it, true) } }

    override val currentUser: AppUser
        get() = AppUser(userId = sessionLocal.userId(), name = sessionLocal.login)

    override fun dismiss(text: String) {
        dismissed.add(text)
    }

    override fun setNavigationMenu(items: List<NavigationMenuItem>) {
        // Saved per user under MENU_PAGE, the same key getNavigationMenu reads.
        appSettingsLocal.setNavigationMenu(sessionLocal.userId(), MENU_PAGE, items.map { NavigationMenuItemData(it.id, it.isVisible) })
    }

    /** The unit card's sections as the user set them (kept per user), every section shown while nothing is stored. */
    override var infoSectionItems: List<InfoSectionItem>
        get() = appSettingsLocal.getBralaVia(sessionLocal.userId(), INFO_PAGE).map { InfoSectionItem(it.type, it.isVisible, it.isOpen) }
            .ifEmpty { InfoSectionType.values().map { InfoSectionItem(it.name) } }
        set(value) = appSettingsLocal.setBralaVia(sessionLocal.userId(), INFO_PAGE, value.map { InfoSectionItemData(it.type, it.isVisible, it.isOpen) })
    override var isMuted: Boolean = false
    override var trackSettings: String? = null

    /**
     * Reports firstRun: true from a sign-in until refresh runs.
     */
    override fun isFirstRun(): Boolean = firstRun

    /**
     * MENU_PAGE and INFO_PAGE are the section part of per-user AppSettingsLocal keys; with
     * AppSettingsRepository the menu is stored as "navigation_menu:<userId>:root".
     */
    private companion object {
        const val MENU_PAGE = "root"
        const val INFO_PAGE = "unit_info"
        /**
         * resetTrackCardConfiguration and the initial value share this one object: collapsed with
         * both flags false.
         */
        val DEFAULT_TRACK_CARD = TrackCardConfigurationDomain(TrackCardConfigurationDomain.State.COLLAPSED, false, false)
    }
}
