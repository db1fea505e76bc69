/*
 * Keeps the sync's group choices in two in-memory maps, neither of them saved anywhere: one maps a
 * group id to a unit id or null, the other maps a state number to a whole group-to-flag map. The
 * setters overwrite the entry for their key, and reset empties both maps before cancelling the
 * pending sync work through the worker.
 */
package app.units2

import app.batch.BatchRemote
import app.data.AnalyticsTracker
import app.data.GroupSelectionStore
import app.event.EventPublisher
import app.geofence.GeoFenceRemoteSource
import app.geofence.GeoFenceService
import app.session.SessionLocal
import app.session.SessionRemote
import app.settings.AppSettingsLocal
import app.usermessages.UserMessagesLocal
import app.worker.SyncWorker
import com.jalberix.bravaro.domain.entities.Group
import notification2.NotificationLocalStore

/**
 * Keeps the group choices of the sync: which unit a group shows, and the groups picked for each
 * state; reset() drops them and cancels the pending sync jobs.
 */
class SyncRepositoryImpl(
    private val worker: SyncWorker,
    private val sessionLocal: SessionLocal,
    private val userMessagesLocal: UserMessagesLocal,
    private val sessionRemote: SessionRemote,
    private val appSettingsLocal: AppSettingsLocal,
    private val itemLocal: UnitStore,
    private val itemRemote: RemoteApi,
    private val batchRemote: BatchRemote,
    private val eventObservable: EventPublisher,
    private val geoFenceLocal: GeoFenceService,
    private val geoFenceRemote: GeoFenceRemoteSource,
    private val notificationLocal: NotificationLocalStore,
    private val analyticsRepository: AnalyticsTracker
) : GroupSelectionStore {

    /**
     * Null values are kept: after setGroupsVisible(5, null), key 5 exists but looking it up gives
     * null.
     */
    private val visibleGroups = HashMap<Long, Long?>()
    private val selected = HashMap<Int, Map<Group, Boolean>>()

    override fun setGroupsVisible(groupId: Long, unitId: Long?) {
        visibleGroups[groupId] = unitId
    }

    override fun setSelected(state: Int, selected: Map<Group, Boolean>) {
        // The map for a state is replaced whole, not merged with the one stored before.
        this.selected[state] = selected
    }

    override fun reset() {
        visibleGroups.clear()
        selected.clear()
        worker.cancel()
    }
}
