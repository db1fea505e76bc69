/*
 * Presents the monitoring unit list and reacts to the view's list, swipe and menu actions. On
 * attach it starts the two promo checks and the new-unit check, then refreshes the
 * hosting-monitoring flag. loadUnits(empty) updates session items, and on success ensureSession
 * subscribes once to UNIT_UPDATE events, whose callback reloads units through the private
 * loadUnits. The private loadUnits fetches units, checks item availability and passes the result
 * to applyUnits. The fields hold state shared across these callbacks, and onStop unsubscribes and
 * clears sessionId so that the next load subscribes again.
 */
package app.units3

import app.attr.Logger
import app.analytics.formatCount
import app.cardpromo.HidePromoForCustomizableUnitCard
import app.cardpromo.IsPromoForCustomizableUnitCardRequired
import app.cardpromo.SkipPromoForCustomizableUnitCard
import app.data.AppPreferences
import app.data.UnitRepository
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.toHistory
import app.mapper.toUnitModel
import app.model.UnitModel
import app.monitoring.AddUnitsIfEmpty
import app.monitoring.NewItemsAvailability
import app.presentation.unitcard.UnitCardEntryPoint
import app.session.IsHostingMonitoringMode
import app.reports.IsReportExecuting
import app.session.UpdateSessionItems
import app.promo.HidePromoForMonitoringListSwipe
import app.promo.IsPromoForMonitoringListSwipeRequired
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AddNewUnits
import app.usecase.AnalyticsPostEvent
import app.usecase.ClearNewUnits
import app.usecase.GetUnits
import app.usecase.ListenEvents
import app.usecase.UpdateMonitoringUnits
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

class MonitoringListPresenter(
    private val getUnits: GetUnits,
    private val updateSessionItems: UpdateSessionItems,
    private val areNewMonitoringItemsAvailable: NewItemsAvailability,
    private val subscriber: EventSubscriber,
    private val itemRepository: UnitRepository,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareHelper,
    private val listenEvents: ListenEvents,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val isReportExecuting: IsReportExecuting,
    private val isNewUnitsAvailable: NewItemsAvailability,
    private val addNewUnits: AddNewUnits,
    private val clearNewUnits: ClearNewUnits,
    private val addUnitsIfMonitoringListIsEmpty: AddUnitsIfEmpty,
    private val isHostingMonitoringMode: IsHostingMonitoringMode,
    private val updateMonitoringUnits: UpdateMonitoringUnits,
    private val sessionRepository: AppPreferences,
    private val isPromoForMonitoringListSwipeRequired: IsPromoForMonitoringListSwipeRequired,
    private val hidePromoForMonitoringListSwipe: HidePromoForMonitoringListSwipe,
    private val isPromoForCustomizableUnitCardRequired: IsPromoForCustomizableUnitCardRequired,
    private val hidePromoForCustomizableUnitCard: HidePromoForCustomizableUnitCard,
    private val skipPromoForCustomizableUnitCard: SkipPromoForCustomizableUnitCard,
    ) : SubscriptionPresenter<UnitHistoryView>(subscriber), UnitsPresenter {

    /**
     * Set by applyUnits and read by resetSearch, where zero means no units or nothing loaded yet
     * and suppresses the search event.
     */
    private var unitCount = 0
    /**
     * Last value reported by isHostingMonitoringMode, passed to updateMonitoringUnits; stays false
     * until refreshUnits succeeds.
     */
    private var monitoringEnabled = false
    /**
     * Ids of the last applied units in map key order, used by showUnitDetails to build the flag
     * map.
     */
    private var unitIds: List<Long> = mutableListOf()
    /**
     * True only until the first loadUnits(empty) or skipInitialLoad call.
     */
    private var initialLoad = true

    // Empty until subscribed to unit updates
    private var sessionId = ""

    /**
     * The promo and new-unit observers start before the refresh.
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

    override fun loadUnits(empty: Boolean) {
        // Stores a retry that reloads with the loading indicator shown.
        sessionRestoredAction = { loadUnits(true) }
        if (empty) {
            runOnView { view -> view.setLoading(true) }
        }

        // initialLoad is read here before being cleared below, so the first call passes true and
        // later calls pass false.
        updateSessionItems(true, initialLoad)
            .execute { result ->
                result.fold({
                    Logger.log("Update Data Flags Failure")
                    // On failure the spinner is hidden and no subscription is made.
                    runOnView { view -> view.setLoading(false) }
                }) {
                    ensureSession()
                }
            }

        // Cleared whether or not the update succeeds.
        initialLoad = false
    }

    override fun hasUnits(): Boolean {
        return isReportExecuting()
    }

    override fun refreshUnits() {
        isHostingMonitoringMode.execute { result ->
            result.fold({ }, {
                monitoringEnabled = it
                runOnView { view -> view.setRefreshing(it) }
            })
        }
    }

    override fun onStop() {
        super.onStop()
        // After clearing, the next ensureSession call subscribes again.
        subscriber.unsubscribe(sessionId)
        sessionId = ""
    }

    override fun editUnit(unit: UnitModel) {
        appNavigator.openEditor(unit)
    }

    override fun makeReport(listIds: List<Long?>) {
        analyticsPostEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
            .execute { }
        // Null ids are dropped: [3, null, 7] opens the report for [3, 7].
        appNavigator.openReport(listIds.filterNotNull())
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
            .execute { }
        intentNavigator.shareLocation(coordinates)
    }

    override fun buildTrack(unit: UnitModel) {
        analyticsPostEvent(AnalyticsEvent("monitoring_units_options_to_tracks"))
            .execute { }
        appNavigator.openTrack(unit)
    }

    override fun shareLocation(id: LongArray) {
        appNavigator.shareUnits(id)
    }

    override fun openNavigationApps(lat: Double?, lng: Double?) {
        runOnView { view ->
            analyticsPostEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                .execute { }
            view.showLocation(lat!!, lng!!)
        }
    }

    override fun openUnitMenu(id: Long, name: String, unit: UnitModel) {
        appNavigator.showUnitMenu(id, name, false, unit)
    }

    override fun showUnitDetails(unitId: Long) {
        // Every known id maps to true and the chosen id to false: ids [1, 2, 3] with unitId 2 give
        // {1=true, 2=false, 3=true}. An id not in unitIds is added as false.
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
        // carries the formatted count.
        if (unitCount != 0 && sessionRepository.isMapReady) {
            // Clearing the flag means the event is posted once until isMapReady is set again.
            sessionRepository.isMapReady = false
            analyticsPostEvent(
                AnalyticsEvent(
                    "search",
                    "units",
                    formatCount(unitCount)
                )
            ).execute { }
        }
    }

    override fun confirmAddUnits() {
        // After new units are added, the list is reloaded through the private loadUnits.
        addNewUnits.execute { loadUnits() }
    }

    override fun cancelAddUnits() {
        clearNewUnits.execute { }
    }

    override fun skipInitialLoad() {
        initialLoad = false
    }

    private fun updateUnitsFlags(flags: Map<Long, Boolean>) {
        // Every flag update also posts a list_swipe event.
        analyticsPostEvent(AnalyticsEvent("list_swipe")).execute { }
        // Uses the last monitoringEnabled value, which is false if refreshUnits has not yet
        // answered.
        updateMonitoringUnits.update(flags, monitoringEnabled).execute { }
    }

    private fun observeNewUnits() {
        // A true result shows the empty state, while false or a failure leaves the view unchanged.
        isNewUnitsAvailable.execute { result ->
            result.fold({ }) { showEmptyState ->
                if (showEmptyState) {
                    runOnView { view -> view.showEmpty() }
                }
            }
        }
        observeUnitCreated()
    }

    private fun ensureSession() {
        // An empty sessionId means no subscription exists. The first call starts listening and
        // subscribes without loading directly, and later calls reload at once.
        if (sessionId.isEmpty()) {
            listenEvents.listen(true).executeSilently().also {
                // The returned id is kept so onStop can unsubscribe.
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
                if (isRequired) runOnView { it.showError() }
            }
        }
    }

    private fun observeMonitoringSwipePromo() {
        isPromoForMonitoringListSwipeRequired.execute { result ->
            result.fold({ }) { isRequired ->
                if (isRequired) runOnView { it.clearHistory() }
            }
        }
    }

    /**
     * Overload with no parameter, used by event callbacks and by confirmAddUnits. Unlike
     * loadUnits(empty), it neither updates session items nor sets the loading indicator.
     */
    private fun loadUnits() {
        getUnits.execute { resource ->
            resource.fold({
                Logger.log("Could not load monitoring units")
                runOnView { view -> view.setLoading(false) }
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

    private fun applyUnits(units: Map<AppUnit, UnitState>) {
        // Ids and count are updated before the view, so later swipe and search calls see this
        // result.
        unitIds = units.keys.map { it.id }
        unitCount = units.size
        // Tells the use case whether the list is empty.
        addUnitsIfMonitoringListIsEmpty.onEmpty(units.isEmpty()).execute { }

        runOnView { view ->
            view.showHistory(
                units = units.map { it.key.toUnitModel(it.value) }.toHistory(),
            )
            view.setLoading(false)
        }
    }

    private fun observeUnitCreated() {
        // Each UNIT_CREATED event re-runs the new-unit check.
        subscribe(EventType.UNIT_CREATED) {
            observeNewUnits()
        }
    }
}
