/*
 * Drives the geofence list screen. It first shows the zones the fragment already holds, then keeps
 * them current by refetching on each UNIT_UPDATE event. loadZones applies the given list at once,
 * subscribes to unit updates, and sets a refetch as the session-restored action. Each refetch runs
 * GetDashboardGeoFences and maps the domain zones and unit/state pairs to view models. The result
 * is then sorted ascending by unit count and pushed to the view. Fetch failures are ignored, so
 * the list on screen stays as it was.
 */
package app.dashboard.geofences

import app.dashboard.usecase.GetDashboardGeoFences
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import model.GeoFence2
import app.model.UnitModel
import app.model.toGeoFence
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.ListenEvents
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

internal class GeoFenceListPresenterImpl(private val getDashboardGeoFences: GetDashboardGeoFences, private val appNavigator: Navigator, private val subscriber: EventSubscriber, private var analyticsPostEvent: AnalyticsPostEvent,
                                        private val listenEvents: ListenEvents)
    : SubscriptionPresenter<GeoFenceListView>(subscriber), GeoFenceListPresenter {

    override fun attachView(view: GeoFenceListView) {
        super.attachView(view)
    }

    override fun loadZones(zones: List<Pair<GeoFence2, List<UnitModel>>>?) {
        // Sets the base class's sessionRestoredAction so a restored session fetches fresh zones
        // instead of relying on the passed list.
        sessionRestoredAction = { observeZonesWithUnits() }
        runOnView { applyZones(zones, it) }
    }

    override fun toggleUnitUpdates(networkAvailable: Boolean) {
        if (!networkAvailable) {
            unsubscribe(EventType.UNIT_UPDATE)
        } else {
            observeZonesWithUnits()
            // Fetches once right away so the list catches up after being offline, then refetches
            // on each later unit update.
            subscribe(EventType.UNIT_UPDATE) { observeZonesWithUnits() }
        }
    }

    override fun onZoneClicked(item: Pair<GeoFence2, List<UnitModel>>) {
        // Posts the analytics event with an empty callback, so navigation does not wait for it.
        analyticsPostEvent(AnalyticsEvent("Dashboard_Status",
                "status", "geofence")).execute { }
        appNavigator.openGeoFence(item.first, item.second)
    }

    private fun observeZonesWithUnits() {
        getDashboardGeoFences.execute { either ->
            either.fold({ }, { zonesWithUnits ->
                runOnView { showZonesWithUnits(zonesWithUnits, it) }
            })
        }
    }

    private fun showZonesWithUnits(zonesWithUnits: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>,
                                   view: GeoFenceListView) {
        if (zonesWithUnits.isEmpty()) {
            view.showEmptyState(true)
        } else {
            var zonesWithUnitModels = zonesWithUnits.toList().map {
                // Each zone entity becomes a GeoFence2, and each (AppUnit, UnitState) pair becomes
                // one UnitModel.
                it.first.toGeoFence() to it.second.map { it.first.toUnitModel(it.second) }
            }
            // Zones are ordered by the number of units inside them
            zonesWithUnitModels =
                zonesWithUnitModels.sortedWith(Comparator { zone1, zone2 ->
                    zone1.second.size.compareTo(zone2.second.size)
                }).toMutableList()
            // Sorting is ascending, so zones holding 3, 0 and 5 units show as 0, 3, 5; sortedWith
            // is stable, so equal counts keep the map's order.
            view.showZones(zonesWithUnitModels)
            view.showEmptyState(false)
        }
    }

    private fun applyZones(zones: List<Pair<GeoFence2, List<UnitModel>>>?, view: GeoFenceListView) {
        // A null list counts as empty, and the code still falls through to subscribe for unit
        // updates.
        if (zones.isNullOrEmpty()) {
            view.showEmptyState(true)
        } else {
            // Uses the same ascending unit-count order as showZonesWithUnits, so the first render
            // and later refreshes agree.
            view.showZones(zones.toList().map {
                it.first to it.second
            }.sortedWith(Comparator { zone1, zone2 ->
                zone1.second.size.compareTo(zone2.second.size)
            }).toMutableList())
            view.showEmptyState(false)
        }
        subscribeUnitUpdates()
    }

    private fun subscribeUnitUpdates() {
        // Starts event listening through ListenEvents before the UNIT_UPDATE subscription is
        // registered.
        listenEvents.listen(true).executeSilently()
        subscribe(EventType.UNIT_UPDATE) { observeZonesWithUnits() }
    }

    override fun onStop() {
        super.onStop()
    }
}
