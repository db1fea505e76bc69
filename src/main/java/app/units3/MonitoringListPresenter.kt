package app.units3

import app.attr.ErrorReporter
import app.cardpromo.CustomizableCardPromoHide
import app.cardpromo.CustomizableCardPromoRequired
import app.cardpromo.CustomizableCardPromoSkip
import app.data.AppPreferences
import app.data.UnitRepository
import app.event.EventSubscriber
import app.event.EventType
import app.format.CountFormatter
import app.mapper.toHistory
import app.mapper.toUnitModel
import app.model.UnitModel
import app.monitoring.AddUnitsIfEmpty
import app.monitoring.NewItemsAvailability
import app.presentation.unitcard.UnitCardEntryPoint
import app.report.AppModule
import app.result.executeSilently
import app.session.IsHostingMonitoringMode
import app.session.SelectedPoint
import app.swipepromo.MonitoringSwipePromoHide
import app.swipepromo.MonitoringSwipePromoRequired
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AddNewUnits
import app.usecase.AnalyticsPostEvent
import app.usecase.ClearNewUnits
import app.usecase.GetUnits
import app.usecase.ListenEvents
import app.usecase.SessionModule
import app.usecase.UpdateMonitoringUnits
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

class MonitoringListPresenter(
    private val getUnits: GetUnits,
    private val updateSessionItems: SelectedPoint,
    private val areNewMonitoringItemsAvailable: NewItemsAvailability,
    private val subscriber: EventSubscriber,
    private val itemRepository: UnitRepository,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareHelper,
    private val listenEvents: ListenEvents,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val isReportExecuting: AppModule,
    private val isNewUnitsAvailable: SessionModule,
    private val addNewUnits: AddNewUnits,
    private val clearNewUnits: ClearNewUnits,
    private val addUnitsIfMonitoringListIsEmpty: AddUnitsIfEmpty,
    private val isHostingMonitoringMode: IsHostingMonitoringMode,
    private val updateMonitoringUnits: UpdateMonitoringUnits,
    private val sessionRepository: AppPreferences,
    private val isPromoForMonitoringListSwipeRequired: MonitoringSwipePromoRequired,
    private val hidePromoForMonitoringListSwipe: MonitoringSwipePromoHide,
    private val isPromoForCustomizableUnitCardRequired: CustomizableCardPromoRequired,
    private val hidePromoForCustomizableUnitCard: CustomizableCardPromoHide,
    private val skipPromoForCustomizableUnitCard: CustomizableCardPromoSkip,
    ) : SubscriptionPresenter<UnitHistoryView>(subscriber), UnitsPresenter {

    private var unitCount = 0
    private var monitoringEnabled = false
    private var unitIds: List<Long> = mutableListOf()
    private var initialLoad = true

    // Empty until subscribed to unit updates
    private var sessionId = ""

    /**
     * The promo and new-unit observers are started before the first refresh.
     */
    override fun onAttachView(view: UnitHistoryView) {
        super.onAttachView(view)
        observeMonitoringSwipePromo()
        observeCustomizableCardPromo()
        observeNewUnits()
        refreshUnits()
    }

    override fun onScrollRestored() {
        hidePromoForMonitoringListSwipe.execute { }
    }

    override fun onSwipeClosed() {
        hidePromoForCustomizableUnitCard.execute { }
    }

    override fun onSwipeReset() {
        appNavigator.openUnitCard(UnitCardEntryPoint.CAME_FROM_PROMO)
    }

    override fun setEmptyState(empty: Boolean) {
        // Registers a rerun for when the session is restored, and that rerun always shows the
        // loading state.
        setSessionRestoredAction { setEmptyState(true) }
        if (empty) {
            withView { view -> view.setLoading(true) }
        }

        // initialLoad is read here before being cleared below, so only the first call passes true,
        // unless skipInitialLoad ran first. It is cleared as soon as the request starts, not when
        // it finishes.
        updateSessionItems.refresh(true, initialLoad)
            .execute { result ->
                result.fold({
                    ErrorReporter.report("Update Data Flags Failure")
                    withView { view -> view.setLoading(false) }
                }) {
                    ensureSession()
                }
            }

        initialLoad = false
    }

    override fun hasUnits(): Boolean {
        return isReportExecuting.execute()
    }

    override fun refreshUnits() {
        isHostingMonitoringMode.execute { result ->
            result.fold({ }, {
                // Kept so that later flag updates are sent with the current monitoring mode.
                monitoringEnabled = it
                withView { view -> view.setRefreshing(it) }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        // sessionId stays empty until ensureSession has subscribed.
        subscriber.unsubscribe(sessionId)
    }

    override fun editUnit(unit: UnitModel) {
        appNavigator.openEditor(unit)
    }

    override fun makeReport(listIds: List<Long>) {
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
            .execute { }
        appNavigator.openReport(listIds)
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
            .execute { }
        intentNavigator.shareLocation(coordinates)
    }

    override fun buildTrack(unit: UnitModel) {
        analyticsPostEvent.postEvent(AnalyticsEvent("monitoring_units_options_to_tracks"))
            .execute { }
        appNavigator.openTrack(unit)
    }

    override fun shareLocation(id: LongArray) {
        appNavigator.shareUnits(id)
    }

    override fun openNavigationApps(lat: Double?, lng: Double?) {
        withView { view ->
            analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                .execute { }
            // Both coordinates must be non-null here, because !! throws otherwise.
            view.showLocation(lat!!, lng!!)
        }
    }

    override fun openUnitMenu(id: Long, name: String, unit: UnitModel?) {
        appNavigator.showUnitMenu(id, name, false, unit)
    }

    override fun showUnitDetails(unitId: Long) {
        // Marks every known unit true except the chosen one. For example, unitIds [1, 2, 3] and
        // unitId 2 give {1=true, 2=false, 3=true}. An id not in unitIds is added as false.
        updateUnitsFlags(
            unitIds
                .associateWith { true }
                .toMutableMap()
                .also { it[unitId] = false }
        )
    }

    override fun clearSelection() {
        skipPromoForCustomizableUnitCard.execute { }
    }

    override fun resetSearch() {
        // The search analytics event is sent only when units were loaded and the map is ready; it
        // carries the count formatted by CountFormatter.
        if (unitCount != 0 && sessionRepository.isMapReady()) {
            sessionRepository.setShowStatus(false)
            analyticsPostEvent.postEvent(
                AnalyticsEvent(
                    "search",
                    "units",
                    CountFormatter.format(unitCount)
                )
            ).execute { }
        }
    }

    override fun confirmAddUnits() {
        addNewUnits.execute { }
    }

    override fun cancelAddUnits() {
        clearNewUnits.execute { }
    }

    fun skipInitialLoad() {
        initialLoad = false
    }

    private fun updateUnitsFlags(flags: Map<Long, Boolean>) {
        analyticsPostEvent.postEvent(AnalyticsEvent("list_swipe")).execute { }
        updateMonitoringUnits.update(flags, monitoringEnabled).execute { }
    }

    private fun observeNewUnits() {
        // A true result shows the empty view; false or a failure leaves the view unchanged.
        isNewUnitsAvailable.execute { result ->
            result.fold({ }) { showEmptyState ->
                if (showEmptyState) {
                    withView { view -> view.showEmpty() }
                }
            }
        }
        observeUnitCreated()
    }

    /**
     * The first call turns event listening on and subscribes to UNIT_UPDATE, and every later
     * update reloads units through that subscription. Once sessionId is set, later calls only
     * reload.
     */
    private fun ensureSession() {
        if (sessionId.isEmpty()) {
            listenEvents.listen(true).executeSilently().also {
                sessionId = subscriber.subscribe(EventType.UNIT_UPDATE) {
                    loadUnits()
                }
            }
        } else {
            loadUnits()
        }
    }

    private fun observeCustomizableCardPromo() {
        isPromoForCustomizableUnitCardRequired.execute { result ->
            result.fold({ }) { isRequired ->
                if (isRequired) withView { it.showError() }
            }
        }
    }

    private fun observeMonitoringSwipePromo() {
        isPromoForMonitoringListSwipeRequired.execute { result ->
            result.fold({ }) { isRequired ->
                if (isRequired) withView { it.clearHistory() }
            }
        }
    }

    /**
     * A non-empty result is always shown. An empty result is shown only when checkAvailability
     * reports false; otherwise the list and loading state stay as they were.
     */
    private fun loadUnits() {
        getUnits.execute { resource ->
            resource.fold({
                ErrorReporter.report("Could not load monitoring units")
                withView { view -> view.setLoading(false) }
            }) { units ->
                areNewMonitoringItemsAvailable.checkAvailability(true).execute { result ->
                    result.fold({ }) { initTabs ->
                        if (units.isEmpty() && !initTabs) {
                            applyUnits(units)
                        } else if (!units.isEmpty()) {
                            applyUnits(units)
                        }
                    }
                }
            }
        }
    }

    /**
     * unitIds and unitCount are kept for showUnitDetails and resetSearch, which have no other
     * source of the current units.
     */
    private fun applyUnits(units: Map<AppUnit, UnitState>) {
        unitIds = units.keys.map { it.id }
        unitCount = units.size
        // Reports whether the list is empty so units can be added to an empty monitoring list.
        addUnitsIfMonitoringListIsEmpty.onEmpty(units.isEmpty()).execute { }

        withView { view ->
            view.showHistory(
                units = units.map { toUnitModel(it.key, it.value) }.toHistory(),
            )
            view.setLoading(false)
        }
    }

    private fun observeUnitCreated() {
        // Each created unit re-runs the new-unit check.
        subscribe(EventType.UNIT_CREATED) {
            observeNewUnits()
        }
    }
}
