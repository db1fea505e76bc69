/*
 * Keeps unit-group settings and name/user records in memory for the UnitGroupStore contract.
 * saveSettings stores one GroupSettings per group id, and addRecord appends a pair to a list. Both
 * are a plain HashMap and ArrayList with no locking, and they last only as long as this instance.
 */
package app.batch

import app.data.AnalyticsTracker
import app.data.UnitGroupStore
import app.event.EventPublisher
import app.geofence.GeoFenceService
import app.session.SessionLocal
import app.session.SessionRemote
import app.settings.AppSettingsLocal
import app.units2.RemoteApi
import app.units2.UnitStore
import app.usermessages.UserMessagesLocal
import notification2.NotificationRemoteStore

/**
 * Keeps, per group id, the users, units and timeouts with the interval they were saved for, and
 * the records added by name and user.
 */
class BatchRepositoryImpl(
    private val batchRemote: BatchRemote,
    private val itemLocal: UnitStore,
    private val appSettingsLocal: AppSettingsLocal,
    private val itemRemote: RemoteApi,
    private val sessionLocal: SessionLocal,
    private val userMessagesLocal: UserMessagesLocal,
    private val sessionRemote: SessionRemote,
    private val geoFenceLocal: GeoFenceService,
    private val notificationRemote: NotificationRemoteStore,
    private val eventObservable: EventPublisher,
    private val analyticsRepository: AnalyticsTracker
) : UnitGroupStore {

    /**
     * The saved values for one group, held exactly as saveSettings received them.
     */
    private data class GroupSettings(
        val userIds: List<Long>,
        val unitIds: List<Long>,
        val timeouts: List<Long>,
        val startTime: Int,
        val endTime: String
    )

    /**
     * Keyed by group id. A second save with the same id replaces the whole entry rather than
     * merging it: saving id 7 with units [1, 2] and then [3] leaves only [3].
     */
    private val settings = HashMap<Long, GroupSettings>()
    /**
     * Pairs are kept in the order they were added, and duplicates are kept, so adding (5, "a")
     * twice gives two entries.
     */
    private val records = ArrayList<Pair<Long, String>>()

    override fun saveSettings(
        id: Long,
        userId: List<Long>,
        unitId: List<Long>,
        timeout: List<Long>,
        startTime: Int,
        endTime: String,
    ) {
        settings[id] = GroupSettings(userId, unitId, timeout, startTime, endTime)
    }

    override fun addRecord(name: Long, userId: String) {
        records += name to userId
    }
}
