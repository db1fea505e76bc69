package app.units3

import android.util.Log
import app.data.UnitRepository
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toUnitModel
import app.model.UnitModel
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetAllUnits
import app.reports.IsReportExecuting
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

class UnitPresenterImpl(
    private val getAllUnits: GetAllUnits,
    private val unitRepository: UnitRepository,
    private val navigator: Navigator,
    private val shareHelper: ShareHelper,
    private val analyticsPostEvent: AnalyticsPostEvent,
    subscriber: EventSubscriber,
    private val isReportExecuting: IsReportExecuting
) : SubscriptionPresenter<UnitInfoView>(subscriber), UnitPresenter {

    private var unitId: Long? = null
    private var unit: UnitModel? = null
    private var units: List<UnitModel> = emptyList()
    // The tab and sheet state the screen had when it was left, given back when it starts again.
    private var savedTab: Int? = null
    private var savedSheetState = 0

    override fun onScreenStarted() {
        savedTab?.let { tab -> runOnView { it.setCounts(tab, savedSheetState) } }
    }

    override fun trackEvent(name: String) {
        analyticsPostEvent(AnalyticsEvent("unit_card", "type", name)).execute { }
    }

    override fun showTitle(s: String) {
        trackEvent(s)
    }

    override fun showSubtitle(subtitle: String) {
        trackEvent(subtitle)
    }

    /** Shows the unit and, while the network is available, again on every unit update. */
    override fun openUnitInfo(unitId: Long) {
        this.unitId = unitId
        load()
        subscribe(EventType.UNIT_UPDATE) { load() }
    }

    /** The map shows every unit, with this one selected. */
    override fun openUnitHistory(unitId: Long) {
        this.unitId = unitId
        load()
    }

    /** The toolbar's unit menu; its reports item is off while a report is being made. */
    override fun closeScreen() {
        runOnView { it.showProgress(isReportExecuting()) }
    }

    override fun notifyTabsChanged() {
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun showUnit(unit: UnitModel) = navigator.openEditor(unit)

    override fun setSearchText(searchText: String) {
        trackEvent("COPY_COORDINATES")
        shareHelper.shareLocation(searchText)
    }

    override fun showUnitMenu(unit: UnitModel?) {
        trackEvent("BUILD_TRACK")
        navigator.openTrack(unit)
    }

    override fun selectUnits(unitIds: LongArray?) {
        val ids = unitIds ?: return
        shareHelper.shareLocation(units.ifEmpty { listOfNotNull(unit) }.filter { it.id in ids }.mapNotNull { unit ->
            unit.position?.let { "${it.latitude}, ${it.longitude}" }
        }.joinToString("\n"))
    }

    override fun showLocation(latitude: Double?, longitude: Double?) {
        if (latitude == null || longitude == null) return
        trackEvent("OPEN_MAPS_APP")
        runOnView { it.showLocation(latitude, longitude) }
    }

    override fun updateBadge(selectedCount: Int, colorRes: Int) {
        savedTab = selectedCount
        savedSheetState = colorRes
    }

    override fun deleteUnits(selectedIds: List<Long?>) {
        trackEvent("REPORT_FROM_MENU")
        navigator.openReport(selectedIds.filterNotNull())
    }

    // No screen calls it.
    override fun toggleFavorite(itemId: Long) = Unit

    override fun showEmptyState() {
        load()
    }

    // The view calls it while it shows its menu; there is no progress of the presenter's to end.
    override fun hideProgress() = Unit

    override fun onUnitsUpdated(unitId: Long) {
        unitRepository.selectUnit(unitId)
    }

    override fun showError(message: String?) {
        Log.w("UnitPresenter", message ?: "")
    }

    /** Shows the unit and every unit. One load does both: a second run would cancel the first's result. */
    private fun load() {
        getAllUnits.execute { result ->
            result.fold({ }) { all ->
                val models = all.map { it.toUnitModel(unitRepository.getUnitState(it.id)) }
                models.firstOrNull { it.id == unitId }?.let { model ->
                    this.unit = model
                    runOnView { view -> view.showUnit(model) }
                }
                units = models
                runOnView { it.showUnits(models) }
            }
        }
    }
}
