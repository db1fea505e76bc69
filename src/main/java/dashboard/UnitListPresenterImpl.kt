/*
 * Shows the units in one state and carries out the unit menu's actions. Units come from loadUnits
 * when the screen passed them in, or from reload, which reads all units with their states and
 * keeps the ones whose statuses include the given one. Both paths end in show, which stores the
 * list in units and sends it to the view. refresh ties reload to unit-update events while the
 * network is up and drops that subscription when it goes down.
 */
package dashboard

import app.data.UnitRepository
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.monitor.unitStatuses
import app.model.UnitModel
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetAllUnits
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import flags.FeatureFlags
import status.UnitStatus

class UnitListPresenterImpl(
    private val getAllUnits: GetAllUnits,
    private val unitRepository: UnitRepository,
    private val navigator: Navigator,
    private val shareHelper: ShareHelper,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber
) : SubscriptionPresenter<UnitListView>(subscriber), UnitListPresenter {

    private var units: List<UnitModel> = emptyList()

    override fun loadUnits(status: UnitStatus, units: List<UnitModel>?) {
        // A null list changes nothing, and the screen waits for refresh to fill it.
        if (units != null) show(units)
    }

    override fun refresh(networkAvailable: Boolean, status: UnitStatus) {
        if (!networkAvailable) {
            unsubscribe(EventType.UNIT_UPDATE)
        } else {
            // Reloads once at once and then on each unit update, so the list is filled before any
            // event arrives.
            reload(status)
            subscribe(EventType.UNIT_UPDATE) { reload(status) }
        }
    }

    override fun logEvent(type: String) {
        analyticsPostEvent(AnalyticsEvent("unit_menu", "type", type)).execute { }
    }

    override fun isReportsDisabled(): Boolean = !FeatureFlags.isReportsEnabled()

    override fun copyCoordinates(text: String) {
        logEvent("COPY_COORDINATES")
        shareHelper.shareLocation(text)
    }

    override fun editUnit(unit: UnitModel) = navigator.openEditor(unit)

    override fun buildTrack(unit: UnitModel) {
        logEvent("BUILD_TRACK")
        navigator.openTrack(unit)
    }

    override fun makeReport(ids: List<Long?>) {
        logEvent("REPORT_FROM_MENU")
        // Null ids are dropped, so [1, null, 2] opens the report for units 1 and 2.
        navigator.openReport(ids.filterNotNull())
    }

    override fun shareLocation(ids: LongArray) {
        // Only units from the last shown list are used, and those without a position are skipped.
        // Each remaining unit gives one "latitude, longitude" line.
        shareHelper.shareLocation(units.filter { it.id in ids }.mapNotNull { unit ->
            unit.position?.let { "${it.latitude}, ${it.longitude}" }
        }.joinToString("\n"))
    }

    override fun openNavigationApps(latitude: Double?, longitude: Double?) {
        // Without both coordinates, nothing is logged or shown.
        if (latitude == null || longitude == null) return
        logEvent("OPEN_MAPS_APP")
        runOnView { it.showLocationOnMap(latitude, longitude) }
    }

    override fun openUnit(unitId: Long, unitName: String, unit: UnitModel) {
        navigator.showUnitMenu(unitId, unitName, true, unit)
    }

    /** The units are read again and sorted into the state anew, so the list follows their changes. */
    private fun reload(status: UnitStatus) {
        getAllUnits.execute { result ->
            result.fold({ }) { all ->
                show(all.map { it to unitRepository.getUnitState(it.id) }
                    .filter { status in unitStatuses(it.first, it.second) }
                    .map { it.first.toUnitModel(it.second) })
            }
        }
    }

    private fun show(list: List<UnitModel>) {
        units = list
        runOnView { view ->
            view.updateTitle()
            view.showUnits(list)
            view.showCount(list.size)
            view.showEmptyState(list.isEmpty())
        }
    }
}
