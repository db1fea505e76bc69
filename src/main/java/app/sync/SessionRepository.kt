/*
 * Keeps the signed-in user's session state, mostly by reading and writing AppPreferences, plus a
 * few in-memory fields that last only as long as this repository instance. saveSession is the
 * sign-in path: it writes the session fields to preferences, then merges unit and group ids into
 * one MonitoringEntity list for monitoringDao.refresh, and clearAll later wipes preferences, the
 * DAOs, the FeatureFlags version and most in-memory fields. Time queries run from timeInfo or
 * getTimeInfoAt through the zone builders to computeOffsetSeconds. That method decodes the offset
 * word saveSession stored and adds DST hours from the intervals setDstIntervals stored, or from
 * buildDstRules when none are stored. The monitoring JSON in preferences is read by several
 * parsers that share putParsedEntry, and the version and trial checks read the version strings
 * held by FeatureFlags.
 */
package app.sync

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UserPropertyData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.local.session.MonitoringEntity
import flags.FeatureFlags
import app.config.ServerSettings
import items.CounterType
import app.session.SessionLocal
import app.unit.sync.ItemDao
import map.MapType
import notifications.NotificationMessageDao
import prefs.AppPreferences
import app.util.ServerTime2
import app.tracks.cache.TrackDao
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Implements SessionLocal over five collaborators. The in-memory fields below are plain vars that
 * nothing persists, so a new instance starts with them empty again.
 */
class SessionRepository(
    private val preferences: AppPreferences,
    private val itemDao: ItemDao,
    private val notificationMessageDao: NotificationMessageDao,
    private val monitoringDao: UnitIdsUpdater,
    private val trackDao: TrackDao,
) :
    SessionLocal {

    /**
     * Only setSessionReady changes this; clearAll leaves it as it was.
     */
    private var sessionReady: Boolean = false
    private var resourceNames: List<String>? = null
    private var currentUnit: UnitData? = null
    /**
     * Held only in memory and separate from the token startNewSession writes to preferences;
     * getToken returns this field, which is empty again after clearAll.
     */
    private var token:String = ""
    /**
     * Starts as an empty list, but clearAll sets it to null, so reportTemplates can return null
     * after a clear.
     */
    private var reportTemplateList: List<ReportTemplateData>? = ArrayList()
    /**
     * clearAll does not reset this list, so drivers keeps returning the last list given to
     * setDrivers.
     */
    private var driverList:List<DriverData> = ArrayList()

    override fun setSessionReady(sessionReady: Boolean) {
        this.sessionReady = sessionReady
    }

    override fun getResourceNames(): List<String>? = resourceNames
    override fun setResourceNames(resources: List<String>) {
        resourceNames = resources
    }

    override fun accountId(): Long = preferences.resourceId

    /**
     * The hash of the stored login in trial builds; in any other build it is always 0.
     */
    override val loginHash: Int
        get() = if (isTrialBuild()) preferences.login.hashCode() else 0

    override fun setReportTemplates(reportTemplates: List<ReportTemplateData>) {
        this.reportTemplateList = reportTemplates
    }

    override val reportTemplates: List<ReportTemplateData>?
        get() = reportTemplateList

    override fun setLastSyncTime(time: Long) {
        preferences.setLastSyncTime(time)
    }

    /**
     * Stores the token in preferences, turns the listed display and alert toggles on and clears
     * the camera position, so every new session starts from the default map view.
     */
    override fun startNewSession(token: String) {
        preferences.setToken(token)
        setAutoRefresh(true)
        setMonitoringEnabled(true)
        setLocationEnabled(true)
        setShowTracks(true)
        setDriverMode(true)
        setGeofenceAlerts(true)
        setCameraPosition(null)
    }

    override fun setToken(token: String) {
        this.token = token
    }

    override fun getToken(): String = token

    override val isLoggedIn: Boolean
        get() = preferences.loggedIn

    /**
     * Order matters here: the monitoring mode must be stored before the accessIds batch that reads
     * preferences.monitoringMode. The offset word must be stored before anything reads timeInfo.
     */
    override fun saveSession(
        session: SessionData, groups: List<GroupData>
    ) {
        preferences.saveSession(session)
        preferences.setSessionId(session.sessionId)
        // The server's clock as the sign-in gave it; timeInfo reads it.
        preferences.serverTime = session.sessionStartTime
        // A null GIS session id is stored as an empty string.
        preferences.setGisSessionId(session.gisSessionId ?: "")
        preferences.setResourceId(session.user.resourceId)
        preferences.setAccessLevel(session.user.userAccessLevel)
        preferences.setMobileApps(session.user.mobileApps)
        preferences.setMapZonesOld(session.user.property.mapZonesOld)
        preferences.setMapZones(session.user.property.mapZones)
        preferences.setZnsn(session.user.property.znsn)
        preferences.setZlg(session.user.property.zlg)
        preferences.setGprsDuration(session.user.property.gprsDuration)
        // The user's time zone word, as computeOffsetSeconds reads it.
        preferences.storedOffset = session.user.property.timeZone ?: 0
        // The start time is kept under its own key as well as in serverTime.
        preferences.setSessionStartTime(session.sessionStartTime)
        preferences.serverTime = session.sessionStartTime
        preferences.setLoggedIn(true)
        preferences.setPendingSync(false)
        // Collects four batches into one list: the unit-id batch with false, the unit-id batch
        // with true, the hosting group keys with true and the mobile group keys with false. The
        // same unit can appear in two batches with different flags.
        val accessIds: MutableList<MonitoringEntity> = ArrayList()
        // When the mobile list is absent but the hosting list exists, the hosting list stands in
        // for the false batch. Example: mobile null and hosting [5, 7] gives [5, 7] with false.
        if (session.user.property.mobileMonitoringUnitIds == null &&
            session.user.property.hostingMonitoringUnitIds != null
        ) {
            accessIds.addAll(
                MonitoringEntities.fromUnitIds(
                    session.user.property.hostingMonitoringUnitIds,
                    false
                )
            )
        } else {
            // Reached when the mobile list exists, or when both lists are null; in that second
            // case null goes to fromUnitIds.
            accessIds.addAll(
                MonitoringEntities.fromUnitIds(
                    session.user.property.mobileMonitoringUnitIds,
                    false
                )
            )
        }
        // The user's monitoring mode (m_mm2) picks the listed units: the web's (monu) when synchronized
        // with the web, else the app's own list (m_monu).
        MonitoringMode.values().firstOrNull { it.mode == session.user.property.monitoringMode }?.let { preferences.setMonitoringMode(it) }
        // In WEB mode the true batch is the hosting list. In any other mode it is the mobile list,
        // or the hosting list when the mobile list is null. If the session's mode matched no
        // MonitoringMode above, the previously stored mode decides.
        accessIds.addAll(
            MonitoringEntities.fromUnitIds(
                if (preferences.monitoringMode == MonitoringMode.WEB) session.user.property.hostingMonitoringUnitIds
                else session.user.property.mobileMonitoringUnitIds ?: session.user.property.hostingMonitoringUnitIds,
                true
            )
        )
        // Only the keys of the hosting group map are used, and a null map gives an empty list.
        accessIds.addAll(
            MonitoringEntities.fromGroups(
                session.user.property
                    .hostingMonitoringGroupIds?.keys?.toList()
                    ?: emptyList(),
                groups,
                true
            )
        )
        accessIds.addAll(
            MonitoringEntities.fromGroups(
                session.user.property
                    .mobileMonitoringGroupIds?.keys?.toList()
                    ?: emptyList(),
                groups,
                false
            )
        )
        // The whole combined list reaches the DAO in a single refresh call.
        monitoringDao.refresh(accessIds)
        // Passes the user id, the hash of the app key and the fixed value 2000.
        notificationMessageDao.save(
            session.user.id,
            ServerSettings.getAppKey().hashCode(), 2000
        )
        // Written straight to preferences, so the version check in setPasswordChangeAllowed does
        // not apply on this path.
        preferences.setPasswordChangeAllowed(session.user.canChangePassword)
    }

    /** Keeps the first two DST intervals (from, to in seconds) where computeOffsetSeconds reads them. */
    override fun setDstIntervals(intervals: List<Pair<Long, Long>>) {
        // Missing entries are stored as null. An empty list nulls all four values, which sends
        // computeOffsetSeconds to its flag-based path, and intervals after the second are dropped.
        preferences.dstStart1 = intervals.getOrNull(0)?.first
        preferences.dstEnd1 = intervals.getOrNull(0)?.second
        preferences.dstStart2 = intervals.getOrNull(1)?.first
        preferences.dstEnd2 = intervals.getOrNull(1)?.second
    }

    override val email: String
        get() = preferences.email
    override val isSessionReady: Boolean
        get() = this.sessionReady
    override val serverUrl: String
        get() = preferences.serverUrl
    override fun userId(): Long = preferences.userId
    override val login: String
        get() = preferences.login
    override fun sid(): String = preferences.sessionKey
    override val unitsCount: Int
        get() = preferences.unitsCount
    override val isGpsEnabled: Boolean
        get() = preferences.gpsEnabled
    override val isTrackingEnabled: Boolean
        get() = preferences.trackingEnabled
    /**
     * A null or empty stored id comes back as an empty string, never null.
     */
    override val deviceId: String
        get() = if (!preferences.deviceId.isNullOrEmpty()) {
            preferences.deviceId!!
        } else {
            ""
        }
    override fun mobileApps(): List<MobileAppData>? = preferences.mobileApps


    /**
     * Resets preferences only; the DAOs and in-memory fields stay as they are.
     */
    override fun clearCache() {
        preferences.reset()
    }

    /**
     * Wipes preferences, the monitoring, track and item tables, the FeatureFlags version strings
     * and most in-memory fields. sessionReady and driverList are left as they were.
     */
    override fun clearAll() {
        preferences.clear()
        monitoringDao.reset()
        trackDao.clearAll()
        itemDao.clearItems()
        itemDao.clearGroups()
        itemDao.clearAccounts()
        itemDao.clearDrivers()
        itemDao.clearUsers()
        itemDao.clearSettings()
        itemDao.clearMonitoring()
        itemDao.clearProfiles()
        FeatureFlags.setVersion("")
        FeatureFlags.setVersionSuffix("")
        resourceNames = null
        reportTemplateList = null
        currentUnit = null
        token = ""
    }

    override fun saveMonitoringUnits(
        units: List<Long>,
        hosting: Boolean,
    ) {
        // Unit ids go to updateIds with true as the third argument, and saveMonitoringGroups
        // passes false there.
        monitoringDao.updateIds(MonitoringEntities.fromUnitIds(units, hosting), hosting, true)
    }

    override fun saveMonitoringGroups(groupIds: Map<Long, List<Long>?>?, hosting: Boolean) {
        // The group map may be null, and fromGroupMap receives it unchanged.
        val result = MonitoringEntities.fromGroupMap(groupIds, hosting)
        monitoringDao.updateIds(result, hosting, false)
    }

    override fun saveUnitStreamsSettings(
        startTime: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettingsData,
    ) {
        preferences.saveUnitStreamsSettings(startTime, fileTimestamp, settings)
    }

    override fun saveUnitStreams(startTime: Long, settings: UnitStreamsSettingsData) {
        preferences.saveUnitStreams(startTime, settings)
    }

    override fun getUnitStreamsSettings(
        startTime: Long,
        fileTimestamp: String
    ): UnitStreamsSettingsData {
        return preferences.getUnitStreamsSettings(startTime, fileTimestamp)
    }

    override fun getStreamsSettingsFor(unitId: Long): UnitStreamsSettingsData {
        return preferences.getStreamsSettingsFor(unitId)
    }

    override fun setMonitoringEnabled(enabled: Boolean) {
        preferences.setMonitoringEnabled(enabled)
    }

    override fun setLocationEnabled(enabled: Boolean) {
        preferences.setLocationEnabled(enabled)
    }

    override fun isEmailAvailable(): Boolean {
        return preferences.emailAvailable
    }

    override fun isServerUrlChanged(): Boolean {
        // True whenever the current server URL differs from the last one stored.
        return preferences.serverUrl != preferences.lastServerUrl
    }

    override val timeInfo: ServerTime2
        get() = ServerTime2(preferences.serverTime, serverTimeZone())

    override fun getTimeInfoAt(millis: Long): ServerTime2 {
        // The moment is passed to ServerTime2 in whole seconds, but the zone is worked out at the
        // exact millisecond.
        return ServerTime2(millis / 1000, getTimeZoneAt(millis))
    }

    private fun serverTimeZone(): SimpleTimeZone {
        val offsetSeconds: Int = computeOffsetSeconds(null)
        val offsetMillis: Int = offsetSeconds * 1000
        // The zone id is the offset in seconds as text. Example: an offset of 10800 seconds gives
        // id "10800" and a raw offset of 10800000 ms.
        return SimpleTimeZone(offsetMillis, offsetSeconds.toString())
    }

    private fun getTimeZoneAt(millis: Long): SimpleTimeZone {
        val offsetSeconds: Int = computeOffsetSeconds(millis)
        val offsetMillis: Int = offsetSeconds * 1000
        return SimpleTimeZone(offsetMillis, offsetSeconds.toString())
    }

    private fun getStoredOffset(): Int {
        return preferences.storedOffset
    }

    /**
     * A null millis means "at the stored server time". Example: a stored word of 0x00000E10 gives
     * +3600. A word with the top bit set and low bits 0xF1F0 is sign-extended to 0xFFFFF1F0, which
     * is -3600. Bits 16 to 30 are ignored.
     */
    private fun computeOffsetSeconds(millis: Long?): Int {
        val storedOffset = getStoredOffset()
        // the low 16 bits hold the offset in seconds, the top bit its sign
        var offsetSeconds = storedOffset and 0xFFFF
        // OR-ing in the top 16 bits turns the 16-bit value into its negative two's-complement Int.
        if ((storedOffset and 0x80000000.toInt()) != 0) {
            offsetSeconds = offsetSeconds or 0xFFFF0000.toInt()
        }
        val dstStart1: Long? = preferences.dstStart1
        val dstEnd1: Long? = preferences.dstEnd1
        val dstStart2: Long? = preferences.dstStart2
        val dstEnd2: Long? = preferences.dstEnd2

        // Both bounds are moved into the year of the moment, so an interval stored for any year
        // repeats every year. The comparison includes both ends. Example: bounds of 31 March and
        // 27 October from an earlier year, checked in July of the current year, add 3600. After
        // the move, an interval whose start falls after its end matches no moment.
        if (dstStart1 != null && dstEnd1 != null) {
            val calStart1: Calendar = Calendar.getInstance()
            val calEnd1: Calendar = Calendar.getInstance()
            val calNow1: Calendar = Calendar.getInstance()

            val nowTime1: Long = if (millis == null) preferences.serverTime * 1000L else millis
            calStart1.setTimeInMillis(dstStart1 * 1000L)
            calEnd1.setTimeInMillis(dstEnd1 * 1000L)
            calNow1.setTimeInMillis(nowTime1)

            // The year is read in the device's default time zone, since Calendar.getInstance uses
            // it.
            val year1: Int = calNow1.get(Calendar.YEAR)
            calStart1.set(Calendar.YEAR, year1)
            calEnd1.set(Calendar.YEAR, year1)

            if (calStart1.getTimeInMillis() <= calNow1.getTimeInMillis() &&
                calNow1.getTimeInMillis() <= calEnd1.getTimeInMillis()
            ) {
                offsetSeconds = offsetSeconds + 3600
            }
        }

        // Checked independently of the first interval, so a moment inside both intervals gains
        // 7200 seconds in total.
        if (dstStart2 != null && dstEnd2 != null) {
            val calStart2: Calendar = Calendar.getInstance()
            val calEnd2: Calendar = Calendar.getInstance()
            val calNow2: Calendar = Calendar.getInstance()

            val nowTime2: Long = if (millis == null) preferences.serverTime * 1000L else millis
            calStart2.setTimeInMillis(dstStart2 * 1000L)
            calEnd2.setTimeInMillis(dstEnd2 * 1000L)
            calNow2.setTimeInMillis(nowTime2)

            val year2: Int = calNow2.get(Calendar.YEAR)
            calStart2.set(Calendar.YEAR, year2)
            calEnd2.set(Calendar.YEAR, year2)

            if (calStart2.getTimeInMillis() <= calNow2.getTimeInMillis() &&
                calNow2.getTimeInMillis() <= calEnd2.getTimeInMillis()
            ) {
                offsetSeconds = offsetSeconds + 3600
            }
        }

        // Runs only when all four bounds are null. A half-stored interval, such as a start without
        // an end, adds nothing on either path.
        if (dstStart1 == null && dstEnd1 == null && dstStart2 == null && dstEnd2 == null) {
            val storedFlags: Int = getStoredFlags()
            val mask: Int = MapFlags.getStateFlag()

            // Every bit of the state mask must be set in the stored flags, not just some of them.
            if ((storedFlags and mask) == mask) {
                // A null calendar is passed, so the route and report branches of buildDstRules
                // take their no-calendar outcome.
                val rules: SyncSettings = buildDstRules(null, offsetSeconds)
                // The eleven values are passed by position to SimpleTimeZone's rule constructor:
                // start month, day, day-of-week and time, then end month, day, day-of-week and
                // time, then savings in milliseconds.
                val tz: SimpleTimeZone = SimpleTimeZone(
                    offsetSeconds * 1000, offsetSeconds.toString(),
                    rules.getMinLimit(), rules.getMaxLimit(),
                    rules.getStepLimit(), rules.getBaseLimit(),
                    rules.getRetryCount(), rules.getQueueSize(),
                    rules.getBatchSize(), rules.getCacheLimit(),
                    rules.getRefreshIntervalMs()
                )
                // getDSTSavings returns the savings amount whatever the date, so once the flags
                // match this adds it unconditionally. Example: 3600000 ms adds 3600 seconds.
                offsetSeconds = offsetSeconds + (tz.getDSTSavings() / 1000)
            }
        }

        return offsetSeconds
    }

    override fun setCurrentUnit(unit: UnitData?) {
        currentUnit = unit
    }

    override fun getCurrentUnit(): UnitData? = currentUnit

    /**
     * Each property is applied only when it is non-null, and absent ones keep their stored value.
     * Only the hosting unit and group ids are written here, not the mobile ones.
     */
    override fun applyUserProperties(user: UserData) {
        val property: UserPropertyData = user.property

        property.hostingMonitoringUnitIds?.let {
            saveMonitoringUnits(it, true)
        }

        property.hostingMonitoringGroupIds?.let {
            saveMonitoringGroups(it, true)
        }

        property.mapSettings?.let {
            setMapSettings(it.toInt())
        }

        property.geofenceInsteadAddress?.let {
            // Only the value 1 enables geofence mode; any other number disables it.
            setGeofenceMode(it.toInt() == 1)
        }

        property.showDirection?.let {
            preferences.setShowDirection(it)
        }

        property.moveDuration?.let {
            preferences.setMoveDuration(it.toLong())
        }

        property.geoDataSource?.let {
            preferences.setGeoDataSource(it)
        }

        property.zlg?.let {
            preferences.setZlg(it)
        }

        property.znsn?.let {
            preferences.setZnsn(it)
        }

        property.mapZones?.let {
            preferences.setMapZones(it)
        }

        property.mapLayer?.let {
            val mapLayerType: Int = it.toInt()
            // A layer number that MapType rejects is stored as 0 instead.
            if (MapType.isValid(mapLayerType)) {
                preferences.setMapLayer(mapLayerType)
            } else {
                preferences.setMapLayer(0)
            }
        }
    }

    override fun setDateTimeFormat(dateTimeFormat: String) {
        preferences.setDateTimeFormat(dateTimeFormat)
    }

    override fun setGeofenceAlerts(enabled: Boolean) {
        preferences.setGeofenceAlerts(enabled)
    }

    override fun setGeofenceMode(enabled: Boolean) {
        preferences.setGeofenceMode(enabled)
    }

    /**
     * The monitoring bounds are written only when both are given. If either is null, both keep
     * their old values.
     */
    override fun saveTimeRange(
        start: Long,
        end: Long, monitoringStart: Long?, monitoringEnd: Long?,
    ) {
        preferences.setTimeRangeStart(start)
        preferences.setTimeRangeEnd(end)

        if (monitoringStart != null && monitoringEnd != null) {
            preferences.setMonitoringStart(monitoringStart)
            preferences.setMonitoringEnd(monitoringEnd)
        }
    }

    override fun setCameraPosition(position: MapCameraPositionData?) {
        preferences.setCameraPosition(position)
    }

    override val cameraPosition: MapCameraPositionData?
        get() = preferences.cameraPosition

    override fun setUnitColors(colorMap: Map<Long, Int>?) {
        preferences.setUnitColors(colorMap)
    }

    override fun setSilentMode(enabled: Boolean) {
        preferences.setSilentMode(enabled)
    }

    override fun setAutoRefresh(enabled: Boolean) {
        preferences.setAutoRefresh(enabled)
    }

    override val isAutoRefresh: Boolean
        get() = preferences.autoRefresh

    override fun setMapAnimated(enabled: Boolean) {
        preferences.setMapAnimated(enabled)
    }

    override fun setMapZones(param: String) {
        preferences.setMapZones(param)
    }

    override fun setLoggedIn(loggedIn: Boolean) {
        preferences.setLoggedIn(loggedIn)
    }

    override val isFirstLaunch: Boolean
        get() = preferences.firstLaunch
    override val isShowHistory: Boolean
        get() = preferences.isShowHistory
    /**
     * Reads and writes the same seconds value that timeInfo and computeOffsetSeconds use.
     */
    override var serverTime: Long
        get() = preferences.serverTime
        set(value) { preferences.serverTime = value }
    override val startPage: Int
        get() = preferences.startPage
    override val mapZoom: Double?
        get() = preferences.mapZoom
    override val monitoringMode: MonitoringMode
        get() = preferences.monitoringMode
    override val isWebMode: Boolean
        get() = preferences.monitoringMode == MonitoringMode.WEB
    override val selectedUnitId: Long?
        get() = preferences.selectedUnitId
    override val lastUnitId: Long?
        get() = preferences.lastUnitId
    override val previousUnitId: Long?
        get() = preferences.previousUnitId
    override val unitSortMode: Int
        get() = preferences.unitSortMode
    override val storedSortOrder: Int
        get() = preferences.storedSortOrder
    override fun getUnitSortOrder(userId: Long): Int {
        return preferences.getUnitSortOrder(userId)
    }

    override fun getStoredFlags(): Int {
        return preferences.flags
    }

    override val alertLevel: Int
        get() = preferences.alertLevel
    override val mapStyle: Int?
        get() = preferences.mapStyle
    override val timeFormat: String
        get() = preferences.timeFormat
    /**
     * A null stored map comes back as an empty map.
     */
    override val unitTimestamps: Map<Long, Long>
        get() = preferences.unitTimestamps ?: emptyMap()

    override fun setUnitTimestamps(map: Map<Long, Long>?) {
        preferences.setUnitTimestamps(map)
    }

    /**
     * Parses the stored monitoring JSON and keeps the "e" entries whose value is not 1, grouped by
     * the id before the underscore. Example: {"e":{"4_10":2,"4_11":1,"5_12":0}} gives {4:[10],
     * 5:[12]}. Malformed JSON, an "e" that is not an object or a value that is not a number makes
     * the Gson calls throw.
     */
    override val unitGroupIds: HashMap<Long, List<Long>>
        get() {
            val result: HashMap<Long, List<Long>> = HashMap<Long, List<Long>>()
            val jsonString = preferences.monitoringJson ?: "{}"
            val root: JsonElement = JsonParser.parseString(jsonString)
            if (root.isJsonObject()) {
                val jsonObject = root.getAsJsonObject()
                if (jsonObject.has("e")) {
                    val groupsJson: JsonObject = jsonObject.getAsJsonObject("e")
                    for (entry in groupsJson.entrySet()) {
                        val key = entry.key
                        val value = entry.value
                        if (value.getAsInt() != 1) {
                            putParsedEntry(key, result)
                        }
                    }
                }
            }
            return result
        }

    /**
     * The LinkedHashMap keeps the order USER, AVL_RESOURCE and AVL_UNIT, followed by
     * AVL_UNIT_GROUP only when hosting is false.
     */
    override fun getAllowedIdsByType(hosting: Boolean): Map<CounterType, Set<Long>> {
        val isWeb: Boolean = isWebMode
        val allowedIdsByType: MutableMap<CounterType, Set<Long>> =
            LinkedHashMap<CounterType, Set<Long>>()

        allowedIdsByType.put(
            CounterType.USER,
            setOf(preferences.userId)
        )

        val resourceIds: Set<Long>
        val counterMap = preferences.unitTimestamps
        // A stored map that is non-null but empty gives an empty resource set, not the account's
        // resourceId.
        if (counterMap != null) {
            val keyList: MutableList<Long> = java.util.ArrayList<Long>(counterMap.size)
            for (entry in counterMap.entries) {
                keyList.add(entry.key)
            }
            resourceIds = keyList.toSet()
        } else {
            resourceIds = setOf(preferences.resourceId)
        }
        allowedIdsByType.put(CounterType.AVL_RESOURCE, resourceIds)

        // Copied into a mutable list so the selected unit can be appended. toSet then drops it
        // again if it was already present.
        val unitIds: MutableList<Long> = java.util.ArrayList(getUnitIds(isWeb, hosting))
        val selectedUnitId: Long? = preferences.selectedUnitId
        if (selectedUnitId != null) {
            unitIds.add(selectedUnitId)
        }
        allowedIdsByType.put(CounterType.AVL_UNIT, unitIds.toSet())

        if (!hosting) {
            allowedIdsByType.put(
                CounterType.AVL_UNIT_GROUP,
                monitoringDao.getGroupIds(isWeb).toSet()
            )
        }

        return allowedIdsByType
    }

    /**
     * The caller in this class passes isWebMode as just. Hosting with just true calls
     * getIds(true), hosting with just false returns every id, and non-hosting asks getUnitIds with
     * the flag.
     */
    override fun getUnitIds(just: Boolean, hosting: Boolean): List<Long> {
        return if (hosting) {
            if (just) {
                monitoringDao.getIds(just)
            } else {
                monitoringDao.getAllIds()
            }
        } else {
            monitoringDao.getUnitIds(just)
        }
    }

    override val isTrialUser: Boolean
        get() = preferences.trialUser

    /**
     * Same walk as unitGroupIds, but this one skips the entries whose value is 2. Example:
     * {"e":{"4_10":2,"4_11":1,"5_12":0}} gives {4:[11], 5:[12]}.
     */
    override fun parseMonitoringIds(): HashMap<Long, List<Long>> {
        val result: HashMap<Long, List<Long>> = HashMap<Long, List<Long>>()
        val root: JsonElement = JsonParser.parseString(preferences.monitoringJson ?: "{}")

        if (root.isJsonObject()) {
            val jsonObject = root.getAsJsonObject()
            if (jsonObject.has("e")) {
                val groupsJson: JsonObject = jsonObject.getAsJsonObject("e")
                for (entry in groupsJson.entrySet()) {
                    if (entry.value.getAsInt() != 2) {
                        putParsedEntry(entry.key, result)
                    }
                }
            }
        }

        return result
    }

    override fun getMonitoredUnitIds(group: Boolean): List<Long> {
        return monitoringDao.getGroupIds(group)
    }

    override fun restoreMonitoringUnitIds(): List<Long>? {
        // Both lists come from the DAO: the local entities and the stored ones.
        val localEntities: List<MonitoringEntity> = monitoringDao.getLocalEntities()
        val entities: List<MonitoringEntity> = monitoringDao.getEntities()
        // fewer local entries than stored ones: write the local set back
        if (localEntities.size < entities.size) {
            // Example: two local entries against three stored ones writes the two local entries
            // back and returns their unit ids.
            monitoringDao.updateIds(localEntities, false, true, true)
            return localEntities.map { it.unitId }
        }
        // With as many local entries as stored ones, or more, the stored ids are returned
        // unchanged. Null is returned only when nothing is stored and the local list is not
        // shorter.
        if (entities.isNotEmpty()) {
            return entities.map { it.unitId }
        }
        return null
    }

    override fun setMapSettings(mapSettings: Int) {
        preferences.setMapSettings(mapSettings)
    }

    override val countryCode: String
        get() = preferences.countryCode
    override val lastLoginTime: Long
        get() = preferences.lastLoginTime
    override fun setUserLimit(userLimit: Long?) {
        preferences.setUserLimit(userLimit)
    }

    override fun setSessionExpiry(sessionExpiry: Long?) {
        preferences.setSessionExpiry(sessionExpiry)
    }

    override fun lastUpdate(): Long = preferences.lastUpdateTime

    override fun setLastUpdate(time: Long) {
        preferences.lastUpdateTime = time
    }
    override val isHistoryVisible: Boolean
        get() = preferences.isHistoryVisible

    // keys look like "<groupId>_<unitId>"
    private fun putParsedEntry(key: String, result: MutableMap<Long, List<Long>>) {
        // Trailing empty pieces are dropped, and only the first two pieces are read. Example:
        // "4_10_9" gives group 4 and unit 10.
        val parts: List<String> =
            key.split("_".toRegex()).dropLastWhile { it.isEmpty() }
        val keyParts: Array<String> = parts.toTypedArray()

        try {
            val groupId = keyParts[0].toLong()
            val unitId = keyParts[1].toLong()

            // The cast holds because every list put into these maps here is a UnitIdList, which is
            // a mutable ArrayList. The callers in this class all pass fresh maps filled only by
            // this method.
            if (result.containsKey(groupId)) {
                (result.get(groupId)!! as MutableList<Long>).add(unitId)
            } else {
                result.put(groupId, UnitIdList(unitId))
            }
        } catch (e: NumberFormatException) {
            // A non-numeric piece such as "4_x" is printed and skipped, and the rest of the map is
            // still filled.
            e.printStackTrace()
        }
    }

    override fun setProfileTypes(typeLibraryItems: List<ProfileTypeLibraryItemData>) {
        preferences.setProfileTypes(typeLibraryItems)
    }

    override val profileTypes: List<ProfileTypeLibraryItemData>?
        get() = preferences.profileTypes

    override val settingsVersion: Long
        get() = preferences.settingsVersion
    override val isNotificationsOn: Boolean
        get() = preferences.notificationsOn
    override val isSoundEnabled: Boolean
        get() = preferences.soundEnabled
    override val isNotificationsSilent: Boolean
        get() = preferences.notificationsSilent
    override val isNotifyOnEvents: Boolean
        get() = preferences.notifyOnEvents

    override fun setStartupPage(page: Int) {
        preferences.setStartupPage(page)
    }

    override val isDirty: Boolean
        get() = preferences.isDirty
    override val isAutoSave: Boolean
        get() = preferences.isAutoSave
    override val lastLoadTime: Long?
        get() = preferences.lastLoadTime
    override val isGroupsLoaded: Boolean
        get() = preferences.isGroupsLoaded
    override val isOnline: Boolean
        get() = preferences.isOnline

    /**
     * Appends without checking ids, so duplicates are possible. When no list is stored, null is
     * written back and the app is not added.
     */
    override fun addMobileApp(mobileAppData: MobileAppData) {
        val currentApps = preferences.mobileApps
        val updated: MutableList<MobileAppData>? = currentApps?.toMutableList()
        updated?.add(mobileAppData)
        preferences.setMobileApps(updated)
    }

    /**
     * Removes only the first entry whose id matches. With no match, remove(null) changes nothing
     * and the unchanged copy is written back.
     */
    override fun removeMobileApp(mobileAppData: MobileAppData) {
        val currentApps = preferences.mobileApps
        var matched: MobileAppData? = null

        val mutableApps: MutableList<MobileAppData>? =
            currentApps?.toMutableList()
        mutableApps?.let {
            for (item in it) {
                if (item.id == mobileAppData.id) {
                    matched = item
                    break
                }
            }
        }
        mutableApps?.remove(matched)

        preferences.setMobileApps(mutableApps)
    }

    override fun getServerDomain(): String = preferences.serverDomain
    override fun isWebSocketEnabled(): Boolean {
        return preferences.isWebSocketEnabled
    }

    override fun isTrialBuild(): Boolean {
        return FeatureFlags.isTrialBuild()
    }

    override fun isTrafficEnabled(): Boolean {
        return preferences.isTrafficEnabled
    }

    override fun isPremium(): Boolean {
        return preferences.isPremium
    }

    /**
     * Reads the build number after the first underscore of the version. Example: "x_2210" gives
     * 2210, which is in range and returns true, while "x_2401" returns false. Without a version,
     * false is returned.
     */
    override fun isVersionAllowed2304(): Boolean {
        if (!FeatureFlags.getHasVersion()) {
            return false
        }
        val version: String = FeatureFlags.getVersion()
        val suffix: String = FeatureFlags.getVersionSuffix()

        var buildNum = 0
        if (version.contains("_")) {
            val parts: List<String> = version.split("_")
            if (parts.size > 1) {
                try {
                    buildNum = parts.get(1).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    buildNum = 0
                }
            }
        }

        // Zero here means no underscore, a failed parse or a literal 0. The suffix then decides:
        // "1.50" exceeds 1.48 and becomes 2304, which is false, while "1.40" stays 0, which is
        // true.
        if (buildNum == 0) {
            var suffixNum = 0.0
            if (suffix.isNotEmpty()) {
                try {
                    suffixNum = suffix.toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    suffixNum = 0.0
                }
            }
            if (suffixNum > 1.48) {
                buildNum = 2304
            }
        }

        // Zero counts as allowed, and negative build numbers do not.
        return buildNum in 0..<2304
    }

    override fun isPasswordChangeAllowed(): Boolean {
        return preferences.isPasswordChangeAllowed
    }

    /**
     * When the version check passes, false is stored whatever value was asked for.
     */
    override fun setPasswordChangeAllowed(allowed: Boolean) {
        if (isVersionAllowed2304()) {
            preferences.setPasswordChangeAllowed(false)
        } else {
            preferences.setPasswordChangeAllowed(allowed)
        }
    }

    /**
     * Same scheme with a 2405 limit and a 1.637 suffix cutoff. Example: "x_2404" gives true, while
     * suffix "1.7" becomes 2405 and gives false.
     */
    override fun isVersionAllowed2405(): Boolean {
        if (!FeatureFlags.getHasVersion()) {
            return false
        }
        val version: String = FeatureFlags.getVersion()
        val suffix: String = FeatureFlags.getVersionSuffix()

        var buildNum = 0
        if (version.contains("_")) {
            val parts: List<String> = version.split("_")
            if (parts.size > 1) {
                try {
                    buildNum = parts.get(1).toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                    buildNum = 0
                }
            }
        }

        if (buildNum == 0) {
            var suffixNum = 0.0
            if (suffix.isNotEmpty()) {
                try {
                    suffixNum = suffix.toDouble()
                } catch (e: Exception) {
                    e.printStackTrace()
                    suffixNum = 0.0
                }
            }
            if (suffixNum > 1.637) {
                buildNum = 2405
            }
        }

        return buildNum in 0..<2405
    }

    /**
     * Same scheme again with a 2204 limit and a 1.381 cutoff. Example: suffix "1.30" stays 0 and
     * gives true.
     */
    override val isVersionAllowed2204: Boolean
        get() {
            if (!FeatureFlags.getHasVersion()) {
                return false
            }
            val version: String = FeatureFlags.getVersion()
            val versionSuffix: String = FeatureFlags.getVersionSuffix()

            var buildVersion = 0
            if (version.contains("_")) {
                val split: List<String> = version.split("_")
                if (split.size > 1) {
                    try {
                        buildVersion = split.get(1).toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        buildVersion = 0
                    }
                }
            }

            if (buildVersion == 0) {
                var suffixVersion = 0.0
                if (versionSuffix.isNotEmpty()) {
                    try {
                        suffixVersion = versionSuffix.toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        suffixVersion = 0.0
                    }
                }
                if (suffixVersion > 1.381) {
                    buildVersion = 2204
                }
            }

            return buildVersion in 0..<2204
        }

    override val defaultZoom: Double?
        get() = preferences.defaultZoom
    /**
     * Reads "m" from the monitoring JSON. A missing or non-integer value gives 1, but malformed
     * JSON still throws from parseString.
     */
    override val mapMode: Int
        get() {
            var m = 1
            val jsonString = preferences.monitoringJson ?: "{}"
            val root: JsonElement = JsonParser.parseString(jsonString)

            if (root.isJsonObject()) {
                val jsonObject = root.getAsJsonObject()
                if (jsonObject.has("m")) {
                    try {
                        m = jsonObject.get("m").getAsInt()
                    } catch (e: Exception) {
                    }
                }
            }

            return m
        }

    override fun setDrivers(drivers: List<DriverData>) {
        this.driverList = drivers
    }

    override val drivers: List<DriverData>
        get() = this.driverList

    /**
     * computeOffsetSeconds passes its decoded offset as dstEnd. The masked stored flags pick one
     * branch by equality, and when no branch matches the SyncSettings defaults stay. The calendar
     * is read only by the route and report branches.
     */
    fun buildDstRules(dstStart: Calendar?, dstEnd: Int): SyncSettings {
        val settings: SyncSettings = SyncSettings()
        val storedFlags: Int = getStoredFlags()
        val mapMask: Int = MapFlags.getColorMask()
        // Only the bits inside the color mask take part in the comparison, so any other stored
        // bits do not change the branch.
        val mapFlag: Int = storedFlags and mapMask

        if (mapFlag == MapFlags.getLineFlag()) {
            settings.setMinMaxStepBase(2, 2, 1, 7200000)
            settings.setRetryQueueBatchCache(10, 1, 1, 7200000)
        } else if (mapFlag == MapFlags.getPointFlag()) {
            settings.setMinMaxStep(2, -1, 1)
            settings.setRetryQueueBatch(9, -1, 1)
        } else if (mapFlag == MapFlags.getAreaFlag()) {
            settings.setMinMaxStepBase(2, -1, 1, 3600000)
            settings.setRetryQueueBatchCache(9, -1, 1, 3600000)
        } else if (mapFlag == MapFlags.getZoneFlag()) {
            settings.setMinMaxStep(2, 1, 6)
            settings.setRetryQueueBatch(9, -1, 6)
        } else if (mapFlag == MapFlags.getRouteFlag()) {
            // Values are set only for a calendar whose year is 2011 or earlier. With null, as
            // computeOffsetSeconds passes, the settings keep their defaults.
            if (dstStart != null && dstStart.get(Calendar.YEAR) <= 2011) {
                settings.setMinMaxStepBase(2, -1, 1, 7200000)
                settings.setRetryQueueBatchCache(9, -1, 1, 7200000)
            }
        } else if (mapFlag == MapFlags.getGeofenceFlag()) {
            settings.setMinMaxStep(2, -1, 6)
            settings.setRetryQueueBatch(9, -1, 6)
        } else if (mapFlag == MapFlags.getAlarmFlag()) {
            settings.setMinMaxStepBase(3, 1, 1, 7200000)
            settings.setRetryQueueBatchCache(9, -1, 1, 7200000)
        } else if (mapFlag == MapFlags.getEventFlag()) {
            settings.setMinMaxStep(2, 2, 1)
            settings.setRetryQueueBatch(10, 1, 1)
            settings.setSyncDepth(1)
            // The page size is copied from the sync depth, so both are 1 here.
            settings.setPageSize(settings.getSyncDepth())
        } else if (mapFlag == MapFlags.getReportFlag()) {
            // The leap-year test applies only to a GregorianCalendar; null or any other calendar
            // takes the else branch.
            if (dstStart != null && dstStart is GregorianCalendar &&
                dstStart.isLeapYear(
                    dstStart.get(
                        Calendar.YEAR
                    )
                )
            ) {
                settings.setMinMaxStep(2, 21, 0)
                settings.setRetryQueueBatch(8, 20, 0)
            } else {
                settings.setMinMaxStep(2, 22, 0)
                settings.setRetryQueueBatch(8, 21, 0)
            }
            settings.setSyncDepth(1)
            settings.setPageSize(settings.getSyncDepth())
        } else if (mapFlag == MapFlags.getMapFlag()) {
            settings.setMinMaxStep(8, 1, 1)
            settings.setRetryQueueBatch(3, 1, 1)
        } else if (mapFlag == MapFlags.getMapFlagAlt()) {
            settings.setMinMaxStep(8, -1, 1)
            settings.setRetryQueueBatch(3, 1, 1)
        } else if (mapFlag == MapFlags.getUnitFlag()) {
            settings.setMinMaxStep(7, 2, 1)
            settings.setRetryQueueBatch(4, 2, 1)
        } else if (mapFlag == MapFlags.getTrackFlag()) {
            settings.setMinMaxStep(9, 3, 1)
            settings.setRetryQueueBatch(1, 3, 1)
        } else if (mapFlag == MapFlags.getDriverFlag()) {
            settings.setMinMaxStep(9, 1, 1)
            settings.setRetryQueueBatch(2, -1, 1)
        } else if (mapFlag == MapFlags.getMapLayerFlag()) {
            settings.setMinMaxStep(9, 1, 1)
            settings.setRetryQueueBatch(2, 2, 1)
        } else if (mapFlag == MapFlags.getMapRouteFlag()) {
            settings.setMinMaxStep(9, 1, 1)
            settings.setRetryQueueBatch(3, 1, 1)
        } else if (mapFlag == MapFlags.getMapIconFlag()) {
            settings.setMinMaxStep(10, 1, 1)
            settings.setRetryQueueBatch(0, 3, 1)
        }

        // Checked after the branch chain, so a match resets the sync depth and page size to 2 even
        // after the event or report branches set 1.
        if ((MapFlags.getTypeMask() and dstEnd) == MapFlags.getLegacyTypeMask()) {
            settings.setSyncDepth(2)
            settings.setPageSize(settings.getSyncDepth())
        }

        return settings
    }

    /**
     * Null when version checks are off or no version is known. For a build year of 2017 or later,
     * null is also returned until the three-year mark has passed.
     */
    override val trialExpiry: Long?
        get() {
            if (FeatureFlags.isVersionCheckDisabled()) {
                return null
            }
            if (!FeatureFlags.getHasVersion()) {
                return null
            }

            val info: ServerTime2 = timeInfo
            val time: Calendar = Calendar.getInstance()
            time.setTimeZone(info.timeZone)
            time.setTimeInMillis(info.millis)

            val versionPair: Pair<Int, Int> = localVersion()
            val year: Int = versionPair.first
            val month: Int = versionPair.second

            val trialStart: Calendar = Calendar.getInstance()
            trialStart.setTimeZone(info.timeZone)
            if (year >= 2017) {
                // Calendar reads the month as a zero-based index. Example: build (2022, 5) gives 1
                // June 2025, keeping the hour and minute fields of the current time.
                trialStart.set(year + 3, month, 1)
                if (time.compareTo(trialStart) > 0) {
                    // Calendar is lenient here, so the month overflows into the next year.
                    // Example: month 8 plus 6 is 14, which gives 1 March of year + 4. Month 5 plus
                    // 6 gives 1 December of year + 3.
                    trialStart.set(year + 3, month + 6, 1, 0, 0, 0)
                    return trialStart.getTimeInMillis()
                }
            } else {
                // Builds older than 2017 get a fixed 1 March 2020, since month index 2 is March.
                trialStart.set(2020, 2, 1, 0, 0, 0)
                return trialStart.getTimeInMillis()
            }

            return null
        }
    /**
     * True only when trialExpiry is non-null and now is past it. Disabled checks or a missing
     * version always give false.
     */
    override val isTrialExpired: Boolean
        get() {
            if (FeatureFlags.isVersionCheckDisabled()) {
                return false
            }
            if (!FeatureFlags.getHasVersion()) {
                return false
            }
            val info = timeInfo
            val now: Calendar = Calendar.getInstance()
            now.setTimeZone(info.timeZone)
            now.setTimeInMillis(info.millis)

            val expiryDate: Long? = trialExpiry
            if (expiryDate != null && now.getTimeInMillis() > expiryDate) {
                return true
            }
            return false
        }
    override val featureFlags: Int
        get() {
            // A null value counts as "0". A non-numeric value makes toInt throw
            // NumberFormatException.
            val bits: Int = (preferences.featureBits ?: "0").toInt()
            // Any raw value other than "0" adds bit 2. Example: bits "5" with raw "abc" gives 7.
            val raw: Int = if ((preferences.featureFlagsRaw ?: "0") == "0") 0 else 2
            return bits or raw
        }

    override val alertTimeAndMessage: Pair<Long, String>
        get() {
            val info: ServerTime2 = timeInfo
            val time: Calendar = Calendar.getInstance()
            time.setTimeZone(info.timeZone)
            time.setTimeInMillis(info.millis)

            val versionPair: Pair<Int, Int> = localVersion()
            val year: Int = versionPair.first
            val month: Int = versionPair.second

            val alert: Calendar = Calendar.getInstance()
            alert.setTimeZone(info.timeZone)

            // For builds from 2017 on, the three-year mark is returned at midnight with a message
            // comparing it to now. Older builds get the current time and a fixed message.
            if (year >= 2017) {
                alert.set(year + 3, month, 1, 0, 0, 0)
                return Pair(
                    alert.getTimeInMillis(), "ServerTime(" + time.getTime() + ") > AlertTime(" +
                            alert.getTime() + ") "
                )
            }

            return Pair(
                time.getTimeInMillis(),
                "Show alert until march 2020, localVersionYear(" + year + ") < 2017"
            )
        }

    // year and month of the local build, taken from the version name
    private fun localVersion(): Pair<Int, Int> {
        val flavorVersion: String = FeatureFlags.getVersion()
        // With no version name, the second dot-separated suffix piece decides. Example: "1.120"
        // gives (2015, 4), while "1.140" or a one-piece suffix, which defaults to 238, gives
        // (2017, 4). A non-numeric piece throws.
        if (flavorVersion.isEmpty()) {
            val suffix: Array<String> = FeatureFlags.getVersionSuffix()
                .split(".")
                .toTypedArray<String>()
            val suffixBuild: Int = if (suffix.size > 1) suffix[1].toInt() else 238
            if (suffixBuild < 129) {
                return Pair(2015, 4) as Pair<Int, Int>
            }
            return Pair(2017, 4) as Pair<Int, Int>
        }

        val parts: Array<String> = flavorVersion
            .split("_")
            .toTypedArray<String>()
        // The piece after the first underscore must be longer than three characters. Example:
        // "app_2305" gives (2023, 5), and "app_230512" gives (2023, 12), because the month is read
        // from the last two characters.
        if (parts.size > 1 && parts[1].length > 3) {
            val dateStr: String = parts[1]
            val year: Int = dateStr.take(2).toInt() + 2000
            val month: Int = dateStr.takeLast(2).toInt()
            return Pair(year, month) as Pair<Int, Int>
        }

        // Any other version name gives the current year with month 4.
        return Pair(Calendar.getInstance().get(Calendar.YEAR), 4) as Pair<Int, Int>
    }

    override fun setSessionStartTime(startTime: Long) {
        preferences.setSessionStartTime(startTime)
    }

    override val mapProviders: List<MapProviderData>
        get() = preferences.mapProviders

    override fun setMapProviders(keys: List<MapProviderData>) {
        preferences.setMapProviders(keys)
    }

    override fun refreshBaseUrl(hasLogged: Boolean): Unit {
        // The base URL is copied from the server URL only after a login.
        if (hasLogged) {
            preferences.setBaseUrl(preferences.serverUrl)
        }
    }

    override fun getMonitoringJson(): String {
        val json: String = preferences.monitoringJson ?: "{}"
        return json
    }

    /**
     * The monitoring object is read first. The group-id array is used only when that produced
     * nothing and the object has no keys at all. Example: "{}" with ["3_8","x"] gives {3:[8]},
     * while {"m":1} leaves the result empty. Both strings must parse to the expected JSON kinds.
     */
    override fun getMonitoringGroupIds(): HashMap<Long, List<Long>> {
        val groupsJson: String = preferences.monitoringGroupIds ?: "[]"
        val groupArray: JsonElement = JsonParser.parseString(groupsJson)

        val mJson: String = preferences.monitoringJson ?: "{}"
        val mObj: JsonElement = JsonParser.parseString(mJson)

        val result: HashMap<Long, List<Long>> = HashMap<Long, List<Long>>()

        if (groupArray.isJsonArray && mObj.isJsonObject) {
            val current = mObj.getAsJsonObject()
            readObjectEntries(result, current)
            if (result.isEmpty() && mObj.getAsJsonObject().entrySet().size == 0) {
                val groups = groupArray.getAsJsonArray()
                readArrayEntries(result, groups)
            }
        }

        return result
    }

    override fun isSynced(): Boolean {
        return preferences.isSynced
    }

    override fun setMonitoringMode(monitoringMode: MonitoringMode) {
        preferences.setMonitoringMode(monitoringMode)
    }

    override fun setDriverMode(enabled: Boolean) {
        preferences.setDriverMode(enabled)
    }

    override fun setMapLayer(mapLayer: Int) {
        preferences.setMapLayer(mapLayer)
    }

    override fun setShowTracks(showTracks: Boolean) {
        preferences.setShowTracks(showTracks)
    }

    override val language: String
        get() = Locale.getDefault().language

    /**
     * Hashes the URL held by ServerSettings, not the one in preferences, and gives 0 when hashing
     * is off.
     */
    override fun serverHash(): Int = if (isHashEnabled()) ServerSettings.serverUrl.hashCode() else 0

    override fun isHashEnabled(): Boolean = preferences.isHashEnabled

    override fun lastNotificationId(): Long = preferences.lastNotificationId

    override fun setCurrentMobileApp(mobileAppData: MobileAppData) {
        replaceMobileApp(mobileAppData)
    }

    override fun setRegisteredMobileApp(mobileAppData: MobileAppData) {
        replaceMobileApp(mobileAppData)
    }

    // The stored app with the same id gives way to the one the server returned.
    private fun replaceMobileApp(mobileAppData: MobileAppData) {
        // Every stored entry with the same id is removed and the new one goes at the end. A null
        // stored list counts as empty, so a list is always written.
        val apps = preferences.mobileApps.orEmpty().filter { it.id != mobileAppData.id }
        preferences.setMobileApps(apps + mobileAppData)
    }

    /**
     * Null when nothing is stored for the unit. Otherwise the stored data is copied into a fresh
     * domain object with a mutable camera list.
     */
    override fun getStreamsSettings(unitId: Long): UnitStreamsSettings? =
        preferences.findStreamsSettingsFor(unitId)?.let { data ->
            UnitStreamsSettings().apply {
                isMainMapVisible = data.isMainMapVisible
                camerasList = data.cameras.map {
                    StreamCamera(it.id, it.name, it.isVisible, it.isEnabled, it.mapVisibleOnFullScreen)
                }.toMutableList()
            }
        }

    /**
     * The reverse of getStreamsSettings, copying each domain camera back into the stored data
     * form.
     */
    override fun saveStreamSettings(unitId: Long, settings: UnitStreamsSettings) {
        preferences.saveUnitStreams(unitId, UnitStreamsSettingsData(
            settings.isMainMapVisible,
            settings.camerasList.map {
                UnitStreamsSettingsData.Camera(it.id, it.name, it.isVisible, it.isEnabled, it.isMapVisibleOnFullScreen)
            }
        ))
    }

    override fun getMeasure(): Int = preferences.measure
    override fun getServerVersion(): String = preferences.serverVersion
    override fun isTripDetectorEnabled(): Boolean = preferences.tripDetectorEnabled
    override fun isRestricted(): Boolean = preferences.restricted
    override fun isSpeedingEventsEnabled(): Boolean = preferences.speedingEventsEnabled
    override fun getSpeedingMinInterval(): Int = preferences.speedingMinInterval
    override fun getCustomLocale(): String? = preferences.customLocale
    override fun isSensorsRequestEnabled(): Boolean = preferences.sensorsRequestEnabled

    override fun getMapUrl(): String = preferences.mapUrl
    override fun getDistanceUnits(): Int? = preferences.distanceUnits
    override fun getDistanceOffset(): Double? = preferences.distanceOffset
    override fun getTimezoneOffset(): Double? = preferences.timezoneOffset
    override fun getLocale(): String = language
    override fun getUnits(): String = preferences.units

    // The session fields and the map layer and geofence mode come from their own stored values.
    override val settings: Settings
        get() = (preferences.settings ?: Settings()).copy(
            sessionId = sid(),
            userId = userId(),
            baseUrl = serverUrl,
            isUseGeofencesInsteadAddress = preferences.geofenceMode,
            currentMapLayer = preferences.mapLayer
        )

    /**
     * Also writes the geofence mode and map layer to their own keys, which the settings getter
     * reads back over the stored copy.
     */
    override fun saveSettings(settings: Settings) {
        preferences.settings = settings
        preferences.setGeofenceMode(settings.isUseGeofencesInsteadAddress)
        preferences.setMapLayer(settings.currentMapLayer)
    }

    /**
     * Only primitive items containing an underscore are parsed. Example: "12" is skipped, while
     * "3_8" adds unit 8 to group 3.
     */
    private fun readArrayEntries(hashMap: MutableMap<Long, List<Long>>, groups: JsonArray) {
        for (i in 0..<groups.size()) {
            if (groups.get(i).isJsonPrimitive() && groups.get(i).getAsString().contains("_")) {
                putParsedEntry(groups.get(i).getAsString(), hashMap)
            }
        }
    }

    private fun readObjectEntries(hashMap: MutableMap<Long, List<Long>>, current: JsonObject) {
        // Entries whose value equals the mode plus one are skipped. The default mode 1 skips value
        // 2, like parseMonitoringIds, and "m":0 skips value 1, like unitGroupIds.
        var mapMode: Int = 0x01
        if (current.has("m")) {
            try {
                mapMode = current.get("m").getAsInt()
            } catch (ignored: java.lang.Exception) {
                mapMode = 0x01
            }
        }
        if (current.has("e")) {
            for (entry in current.getAsJsonObject("e")
                .entrySet()) {
                if (entry.value.getAsInt() != mapMode + 1) {
                    putParsedEntry(entry.key, hashMap)
                }
            }
        }
    }

    /**
     * A mutable list seeded with the first unit id, so later keys for the same group can be
     * appended through the cast in putParsedEntry.
     */
    private class UnitIdList(unitId: Long) : java.util.ArrayList<Long>() {
        init {
            add(unitId)
        }
    }
}
