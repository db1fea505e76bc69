/*
 * Drives the monitoring dashboard: refresh loads units with their states and the dashboard
 * geofences, builds one unit list per UnitStatus and pairs each geofence with its units, and the
 * show methods pass those lists to the navigator. Auto-refresh ties refresh to unit update events.
 */
package app.monitor

import app.dashboard.usecase.GetDashboardGeoFences
import app.data.UnitRepository
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.model.toGeoFence
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.GetUnits
import model.GeoFence2
import status.UnitStatus

class MonitorPresenterImpl(
    private val getUnits: GetUnits,
    private val getDashboardGeoFences: GetDashboardGeoFences,
    private val unitRepository: UnitRepository,
    private val navigator: Navigator,
    subscriber: EventSubscriber
) : SubscriptionPresenter<MonitorView>(subscriber), MonitorPresenter {

    override fun onScreenStarted() {
        refresh()
    }

    override fun showUnitsWithGroups(payload: List<Pair<GeoFence2, List<UnitModel>>>) {
        navigator.openGeoFences(payload)
    }

    override fun showSingleUnit(data: Pair<GeoFence2, List<UnitModel>>) {
        navigator.openGeoFence(data.first, data.second)
    }

    override fun showGroupUnits(action: Pair<UnitStatus?, List<UnitModel>>) {
        // A null status opens nothing.
        action.first?.let { navigator.openUnitsByStatus(it, action.second) }
    }

    /** While the network is available every unit update refreshes the dashboard. */
    override fun setAutoRefresh(isAutoRefresh: Boolean) {
        if (isAutoRefresh) {
            // Each UNIT_UPDATE event runs a full refresh, so both loads start again.
            subscribe(EventType.UNIT_UPDATE) { refresh() }
        } else {
            unsubscribe(EventType.UNIT_UPDATE)
        }
    }

    override fun refresh() {
        // The refresh indicator is cleared whether the unit load succeeds or fails; a failure
        // shows nothing else.
        runOnView { it.setRefreshing(true) }
        // The units come with their states from the store off the main thread.
        getUnits.execute { result ->
            result.fold({ runOnView { it.setRefreshing(false); it.hideProgress() } }) { units ->
                val states = units.toList()
                runOnView { view ->
                    view.setRefreshing(false)
                    view.hideProgress()
                    // An empty result still shows the status lists, which are then all empty.
                    if (units.isEmpty()) view.showEmpty()
                    // A unit appears under every status unitStatuses gives it, so one unit can be
                    // in several lists, for example ONLINE and MOVING.
                    view.showGroups(UnitStatus.values().map { status ->
                        status to states.filter { status in unitStatuses(it.first, it.second) }
                            .map { it.first.toUnitModel(it.second) }
                    })
                }
            }
        }
        // The geofence load runs apart from the unit load; its failure is ignored and the refresh
        // indicator does not wait for it.
        getDashboardGeoFences.execute { result ->
            result.fold({ }) { zones ->
                runOnView { view ->
                    view.showUnitGroups(zones.map { zone ->
                        zone.key.toGeoFence() to zone.value.map { it.first.toUnitModel(it.second) }
                    })
                }
            }
        }
    }
}
