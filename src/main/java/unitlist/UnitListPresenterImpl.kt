/*
 * Shows a geofence's units on the list view and answers the view's unit actions. Units arrive
 * either from the fragment through showGeoFenceUnits or, while the network is up, from a reload of
 * the dashboard geofences. That reload runs once when updateGeoFence is called and again on each
 * unit update event. Both paths end in show, which keeps the list in units for shareLocation. Menu
 * actions post an analytics event, then hand off to the navigator, the share helper or the view.
 */
package unitlist

import app.dashboard.usecase.GetDashboardGeoFences
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import flags.FeatureFlags
import model.GeoFence2

class UnitListPresenterImpl(
    private val getDashboardGeoFences: GetDashboardGeoFences,
    private val navigator: Navigator,
    private val shareHelper: ShareHelper,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitListView>(subscriber), UnitListPresenter {

    /**
     * The list shown last. shareLocation picks from it by id, so it stays empty until the first
     * show.
     */
    private var units: List<UnitModel> = emptyList()

    override fun showGeoFenceUnits(geofence: GeoFence2, units: List<UnitModel>?) {
        // A null list leaves both the view and units as they were.
        if (units != null) show(units)
    }

    /** While the network is available the geofence's units are read again on every unit update. */
    override fun updateGeoFence(isNetworkAvailable: Boolean, geofence: GeoFence2) {
        if (!isNetworkAvailable) {
            // Offline, reloads stop and the list already shown stays.
            unsubscribe(EventType.UNIT_UPDATE)
        } else {
            // Loads once now, then again on every UNIT_UPDATE event. The lambda captures this
            // geofence's id.
            reload(geofence.id)
            subscribe(EventType.UNIT_UPDATE) { reload(geofence.id) }
        }
    }

    override fun trackEvent(event: String) {
        // The event is posted under "unit_menu" with key "type", and its result is ignored.
        analyticsPostEvent(AnalyticsEvent("unit_menu", "type", event)).execute { }
    }

    override fun copyText(value: String) {
        trackEvent("COPY_COORDINATES")
        shareHelper.shareLocation(value)
    }

    override fun openNavigation(latitude: Double?, latitude2: Double?) {
        // Both coordinates are needed. When either is missing, no event is posted and the view is
        // not called.
        if (latitude == null || latitude2 == null) return
        trackEvent("OPEN_MAPS_APP")
        runOnView { it.showLocation(latitude, latitude2) }
    }

    override fun showUnitMenu(unitId: Long, unitName: String, unit: UnitModel) {
        navigator.showUnitMenu(unitId, unitName, true, unit)
    }

    override fun shareLocation(ids: LongArray) {
        // Only units whose id is in ids and that have a position give a "lat, lon" line, one per
        // unit. With no match, an empty string is shared.
        shareHelper.shareLocation(units.filter { it.id in ids }.mapNotNull { unit ->
            unit.position?.let { "${it.latitude}, ${it.longitude}" }
        }.joinToString("\n"))
    }

    override fun buildTrack(item: UnitModel) {
        trackEvent("BUILD_TRACK")
        navigator.openTrack(item)
    }

    override fun hasReportAccess(): Boolean = FeatureFlags.isReportsEnabled()

    override fun makeReport(ids: List<Long>) {
        trackEvent("REPORT_FROM_MENU")
        navigator.openReport(ids)
    }

    override fun editUnit(item: UnitModel) = navigator.openEditor(item)

    private fun reload(geoFenceId: Long) {
        // A failed load changes nothing. A geofence missing from the result shows an empty list.
        getDashboardGeoFences.execute { result ->
            result.fold({ }) { zones ->
                val inside = zones.entries.firstOrNull { it.key.id == geoFenceId }?.value.orEmpty()
                show(inside.map { it.first.toUnitModel(it.second) })
            }
        }
    }

    private fun show(list: List<UnitModel>) {
        // Stored before the view is touched, so sharing uses this list even with no view attached.
        units = list
        runOnView { view ->
            view.showTitle()
            view.showUnits(list)
            view.showUnitCount(list.size)
            view.showEmptyState(list.isEmpty())
        }
    }
}
