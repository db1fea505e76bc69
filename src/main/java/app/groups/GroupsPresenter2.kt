/*
 * Loads units grouped with their state, builds sorted group models off the main thread and pushes
 * them to the attached view, while routing menu actions to navigation, analytics, sharing and
 * promo flags. A call to setLoading updates session items and then calls refreshGroups, which
 * subscribes once to unit-update events so that each update reloads the groups. Each load stores
 * the group keys and their count, and updateGroups cancels any build still running before starting
 * a new one. The groups list and count from the last load feed deleteGroup and loadGroups, and
 * monitoringMode, set by onBack, is passed along when monitoring groups change. subscriptionId
 * pairs the single subscribe in refreshGroups with the unsubscribe in onStop.
 */
package app.groups

import app.analytics.formatCount
import app.attr.Logger
import app.cardpromo.HidePromoForCustomizableUnitCard
import app.cardpromo.IsPromoForCustomizableUnitCardRequired
import app.cardpromo.SkipPromoForCustomizableUnitCard
import app.data.AppPreferences
import app.event.EventSubscriber
import app.event.EventType
import app.mapping.GroupModelBuilder
import app.mapping.UnitSorter
import app.model.GroupModel
import app.model.UnitModel
import app.presentation.unitcard.UnitCardEntryPoint
import app.promo.HidePromoForIcons
import app.promo.HidePromoForMonitoringListSwipe
import app.promo.IsPromoForIconsRequired
import app.promo.IsPromoForMonitoringListSwipeRequired
import app.reports.IsReportExecuting
import app.session.IsHostingMonitoringMode
import app.session.UpdateSessionItems
import app.ui2.Navigator
import app.ui2.ShareHelper
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.GetGroupedUnitsWithState
import app.usecase.ListenEvents
import app.usecase.UpdateMonitoringGroups
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.UnitState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GroupsPresenter2(
    private val getGroupedUnitsWithState: GetGroupedUnitsWithState,
    private val updateSessionItems: UpdateSessionItems,
    private val subscriber: EventSubscriber,
    private val listenEvents: ListenEvents,
    private val appNavigator: Navigator,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val intentNavigator: ShareHelper,
    private val isReportExecuting: IsReportExecuting,
    private val isHostingMonitoringMode: IsHostingMonitoringMode,
    private val updateMonitoringGroups: UpdateMonitoringGroups,
    private val sessionRepository: AppPreferences,
    private val isPromoForIconsRequired: IsPromoForIconsRequired,
    private val hidePromoForIcons: HidePromoForIcons,
    private val isPromoForMonitoringListSwipeRequired: IsPromoForMonitoringListSwipeRequired,
    private val hidePromoForMonitoringListSwipe: HidePromoForMonitoringListSwipe,
    private val isPromoForCustomizableUnitCardRequired: IsPromoForCustomizableUnitCardRequired,
    private val hidePromoForCustomizableUnitCard: HidePromoForCustomizableUnitCard,
    private val skipPromoForCustomizableUnitCard: SkipPromoForCustomizableUnitCard
) : SubscriptionPresenter<GroupsView>(subscriber), GroupsPresenter {

    /**
     * Keys of the latest successful load; deleteGroup builds its monitoring map from this list and
     * removes the deleted group from it.
     */
    private var groups: MutableList<Group> = mutableListOf()
    /**
     * Stays false until the hosting-mode check in onBack succeeds; it is passed to every
     * monitoring-groups update.
     */
    private var monitoringMode = false
    /**
     * Empty means there is no unit-update subscription; refreshGroups uses this to subscribe only
     * once, and onStop clears it again.
     */
    private var subscriptionId: String = ""
    /**
     * Stays 0 until a load succeeds, and loadGroups skips its analytics event while it is 0.
     */
    private var groupsCount = 0
    /**
     * Handle of the build in progress, so a newer result can cancel an older build before it
     * reaches the view.
     */
    private var updateJob: Job? = null

    /**
     * Starts the three promo checks and the monitoring-mode read; units are not loaded here but
     * through setLoading.
     */
    override fun onAttachView(view: GroupsView) {
        super.onAttachView(view)
        observeIconsPromo()
        observeMonitoringListSwipePromo()
        observeCustomizableUnitCardPromo()
        onBack()
    }

    /**
     * loadLocation is not used; every call starts a new collection of grouped units.
     */
    override fun loadGroupsItems(loadLocation: Boolean) {
        loadGroupedUnits()
    }

    private fun loadGroupedUnits() {
        scope.launch {
            // collectLatest drops handling of an older emission when a newer one arrives; a failed
            // result only stops the refresh spinner and leaves the groups already shown.
            getGroupedUnitsWithState.execute().collectLatest { result->
                result.fold({
                    runOnView { it.setRefreshing(false) }
                }, { groupedUnits ->
                    this@GroupsPresenter2.groupsCount = groupedUnits.keys.size
                    groups = groupedUnits.keys.toMutableList()
                    updateGroups(groupedUnits)
                })
            }
        }
    }

    private fun observeCustomizableUnitCardPromo() {
        // Failures are ignored, and the view shows its empty state only when the check returns
        // true.
        isPromoForCustomizableUnitCardRequired.execute { result ->
            result.fold({}, {
                runOnView { view -> if (it) view.showEmptyState() }
            })
        }
    }

    private fun observeIconsPromo() {
        isPromoForIconsRequired.execute { result ->
            result.fold({}, {
                runOnView { view -> if (it) view.hideProgress() }
            })
        }
    }

    private fun observeMonitoringListSwipePromo() {
        isPromoForMonitoringListSwipeRequired.execute { result ->
            result.fold({}, {
                runOnView { view -> if (it) view.showProgress() }
            })
        }
    }

    private fun showLoading(view: GroupsView) {
        view.setRefreshing(true)
    }

    /**
     * Posts the analytics event before moving the view, so the event is sent even if the move
     * itself fails.
     */
    private fun openMapsApp(latitude: Double?, longitude: Double?, view: GroupsView) {
        val event = AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")
        analyticsPostEvent.invoke(event).execute {}
        view.moveToLocation(latitude!!, longitude!!)
    }

    override fun onBack() {
        // Stores the hosting-mode result for later monitoring updates and makes the view editable
        // when it is true; a failure changes nothing.
        isHostingMonitoringMode.execute {
            it.fold({}, {
                this.monitoringMode = it
                runOnView { view -> view.setEditable(it) }
            })
        }
    }

    override fun onAddGroup() {
        hidePromoForIcons.execute {}
    }

    override fun canCreateGroup(): Boolean = isReportExecuting.invoke()

    override fun deleteGroup(id: Long) {
        // Every known group stays monitored except the one with the given id.
        val result = groups.associateWith { true }.toMutableMap()
        // Example: groups A (id 1) and B (id 2) with deleteGroup(2) give {A=true, B=false}, and B
        // leaves groups. With an unknown id every value stays true and the map is still applied.
        result.keys.firstOrNull() { it.id == id }?.let {
            result[it] = false
            groups.remove(it)
        }
        applyMonitoringGroups(result)
    }

    /**
     * Analytics goes first, then the update with the current monitoringMode; the results of both
     * calls are ignored.
     */
    private fun applyMonitoringGroups(result: MutableMap<Group, Boolean>) {
        val event = AnalyticsEvent("list_swipe")
        analyticsPostEvent.invoke(event).execute {}
        updateMonitoringGroups.invoke(result, monitoringMode).execute {}
    }

    override fun deleteGroups(unitsIds: LongArray) {
        appNavigator.showUnitsOnMap(unitsIds)
    }

    override fun setCoordinates(latitude: Double?, longitude: Double?) {
        runOnView { openMapsApp(latitude, longitude, it) }
    }

    /**
     * Sends the group-count event only after a load found groups and while the debug flag is set;
     * the flag is cleared first, so later calls stay silent until something sets it again.
     */
    override fun loadGroups() {
        if (groupsCount != 0 && sessionRepository.isDebugMode) {
            sessionRepository.isDebugMode = false
            val event = AnalyticsEvent("search", "unitgroups", formatCount(groupsCount))
            analyticsPostEvent.invoke(event).execute {}
        }
    }

    override fun moveGroup(groupId: Long?, unitId: Long?) {
        // Example: groupId 5 with unitId null gives category "unit_menu" and report ids [5]; both
        // null give "group_menu" and an empty list.
        val event = AnalyticsEvent(
            if (groupId != null) "unit_menu" else "group_menu",
            "type", "REPORT_FROM_MENU"
        )
        analyticsPostEvent.invoke(event).execute {}
        appNavigator.openReport(listOfNotNull(groupId, unitId))
    }

    override fun openGroup(unit: UnitModel) {
        appNavigator.openUnit(unit)
    }

    override fun onNewGroup() {
        hidePromoForMonitoringListSwipe.execute {}
    }

    /**
     * The argument is treated as a coordinates string, which is shared after the COPY_COORDINATES
     * event.
     */
    override fun onSearchQueryChanged(coordinates: String) {
        val event = AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")
        analyticsPostEvent.invoke(event).execute {}
        intentNavigator.shareLocation(coordinates)
    }

    override fun onGroupEdit(unit: UnitModel) {
        val event = AnalyticsEvent("monitoring_units_options_to_tracks")
        analyticsPostEvent.invoke(event).execute {}
        appNavigator.openTrack(unit)
    }

    override fun onSearchClosed() {
        hidePromoForCustomizableUnitCard.execute {}
    }

    override fun onRefresh() {
        skipPromoForCustomizableUnitCard.execute {}
    }

    override fun onDetach() {
        appNavigator.openUnitCard(UnitCardEntryPoint.CAME_FROM_PROMO)
    }

    /**
     * The first call only starts event listening and subscribes, so groups load when a unit update
     * arrives. Later calls, while the subscription is held, reload at once.
     */
    private fun refreshGroups() {
        if (subscriptionId.isEmpty()) {
            listenEvents.listen(true).executeSilently()
            subscriptionId = subscriber.subscribe(EventType.UNIT_UPDATE) {
                loadGroupedUnits()
            }
        } else {
            loadGroupedUnits()
        }
    }

    private fun updateGroups(groupedUnits: Map<Group, Map<AppUnit, UnitState>>) {
        // Cancelling first keeps an older, slower build from overwriting newer groups in the view.
        updateJob?.cancel()
        updateJob = scope.launch {
            val groupItems = async(Dispatchers.Default) {
                buildGroupItems(groupedUnits)
            }.await()
            runOnView { view -> view.setRefreshing(false) }
            runOnView { view -> view.showGroups(groupItems) }
        }
    }

    private fun buildGroupItems(groupedUnits: Map<Group, Map<AppUnit, UnitState>>): List<GroupModel> {
        // Sorts the units of each built group in place and rebuilds unitIds from the sorted list,
        // so ids keep the same order as units; UnitSorter.finish then produces the final list.
        val groups = GroupModelBuilder.build(groupedUnits)
        for (group in groups) {
            val sortedUnits = mutableListOf<UnitModel>().apply {
                this.addAll(UnitSorter.sorted(group.units))
            }
            group.units.clear()
            group.units.addAll(sortedUnits)
            group.unitIds.clear()
            group.unitIds.addAll(sortedUnits.map { it.id })
        }
        return UnitSorter.finish(groups)
    }

    override fun onStop() {
        // Unsubscribing before super and clearing the id make the next refreshGroups subscribe
        // again.
        subscriber.unsubscribe(subscriptionId)
        subscriptionId = ""
        super.onStop()
    }

    override fun setLoading(loading: Boolean) {
        // Keeps a lambda that repeats this call with the same flag; the spinner is shown only when
        // loading is true.
        sessionRestoredAction = { setLoading(loading) }
        if (loading) {
            runOnView { view ->
                showLoading(view)
            }
        }
        // force = false is passed to the session update; a failure logs and stops the spinner, and
        // a success moves on to refreshGroups.
        updateSessionItems.invoke(force = false).execute {
            it.fold({
                Logger.log("Update Data Flags Failure")
                runOnView { view ->
                    view.setRefreshing(false)
                }
            }, {
                refreshGroups()
            })
        }
    }
}
