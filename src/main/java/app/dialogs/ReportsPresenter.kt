/*
 * Drives a report-building screen: it loads the server time, the report items (units, unit groups,
 * geofences, geofence groups) and templates, restores the last used template and item, and then
 * generates and fetches reports. A restoring load is chained: getServerTime shows the time and
 * calls loadItems, which fills the item lists, then fetches templates, then collects saved
 * execution properties that restoreTemplate applies. The item lists, templates and currentTemplate
 * are shared state: the select and restore methods only find anything once loadItems has filled
 * them. Report output reaches the view through showTemplateName, and progress is driven by
 * REPORT_READY and REPORT_SHOWN events as well as by error results.
 */
package app.dialogs

import app.error.ApiError
import app.event.EventPublisher
import app.event.EventSubscriber
import app.event.EventType
import app.mapper.TemplateMapper
import app.result.sortedByName
import app.ui2.Navigator
import app.ui2.SubscriptionPresenter
import app.usecase.AnalyticsPostEvent
import app.usecase.AnalyticsTrackScreen
import app.usecase.GetServerTimeUseCase
import app.usecase.reports.CheckReportUseCase
import app.usecase.reports.GenerateReportUseCase
import app.usecase.reports.GetItemsForReportsUseCase
import app.usecase.reports.GetReportExecutionPropertiesUseCase
import app.usecase.reports.GetReportUseCase
import app.usecase.reports.GetTemplatesUseCase
import app.usecase.reports.SaveReportExecutionPropertiesUseCase
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ReportsPresenter(
    subscriber: EventSubscriber,
    private val serverTime: GetServerTimeUseCase,
    private val generateReport: GenerateReportUseCase,
    private val getTemplates: GetTemplatesUseCase,
    private val getItemsForReports: GetItemsForReportsUseCase,
    private val getReport: GetReportUseCase,
    private val navigator: Navigator,
    private val checkReport: CheckReportUseCase,
    private val postAnalyticsEvent: AnalyticsPostEvent,
    private val eventObservable: EventPublisher,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val getReportExecutionProperties: GetReportExecutionPropertiesUseCase,
    private val saveReportExecutionProperties: SaveReportExecutionPropertiesUseCase
) : SubscriptionPresenter<TemplateEditView>(subscriber), TemplateEditPresenter {

    /**
     * The four item lists stay null until loadItems succeeds; each is then sorted by name, so
     * every "first" fallback below picks the alphabetically first item.
     */
    private var units: List<ItemModel>? = null
    private var groups: List<ItemModel>? = null
    private var geofences: List<ItemModel>? = null
    private var geofenceGroups: List<ItemModel>? = null
    private var templates: List<TemplateModel>? = null
    /**
     * Set only through onTemplateChanged; fetchTemplates uses its name to tell whether the
     * selected template survived an update.
     */
    private var currentTemplate: TemplateModel? = null
    /**
     * Holds the execution-properties collector started by a restoring loadItems, so a later
     * restoring load can cancel it before starting its own.
     */
    private var executionPropertiesJob: Job? = null

    override fun setSaveEnabled(enabled: Boolean) {
        // Only an analytics event is posted here: true is reported as portrait, false as
        // landscape, and no other state changes.
        val pageOrientation = if (enabled) "PORTRAIT_ORIENTATION"
        else "LANDSCAPE_ORIENTATION"
        postAnalyticsEvent(AnalyticsEvent("report_orientation_menu", "type", pageOrientation))
            .execute { }
    }

    override fun setTemplateName(filePath: String) {
        // Opens the generated file through the navigator, then announces REPORT_SHOWN so that
        // listeners to that event can react.
        navigator.openFile(filePath)
        eventObservable.publish(EventType.REPORT_SHOWN)
    }

    override fun attachView(view: TemplateEditView) {
        super.attachView(view)
        // Whenever templates are updated elsewhere, the list is refetched, and fetchTemplates
        // decides whether the whole screen must reload.
        subscribe(EventType.REPORT_TEMPLATES_UPDATE) {
            fetchTemplates()
        }
    }

    override fun onScreenStarted() {
        analyticsTrackScreen.forPath("path_reports").execute { }
    }

    override fun saveTemplate(
        selectedItemId: Long,
        selectedItemResourceId: Long?,
        name: String,
        template: TemplateModel,
        timeFrom: Long,
        timeTo: Long,
        serverTime: ServerTime,
        timePreset: String,
        pageOrientation: String
    ) {
        // Generation runs asynchronously. An error goes to handleReportResult, which picks between
        // hiding progress and waiting. A success hands the report's file path to the view.
        generateReport(
            selectedItemId,
            selectedItemResourceId,
            name,
            TemplateMapper.toModel(template),
            timeFrom.toLong(),
            timeTo.toLong(),
            pageOrientation
        ).execute { result ->
            result.fold(
                { error -> runOnView { handleReportResult(it, error) } },
                { report -> runOnView { it.showTemplateName(report.filePath) } }
            )
        }

        // The chosen template, item and orientation are saved at once, without waiting for
        // generation, so a later restoring load reselects them even if generation fails.
        val executionProperties = ReportExecutionPropertiesDomain(
            template.id,
            template.resourceId,
            selectedItemId,
            selectedItemResourceId,
            pageOrientation
        )

        saveReportExecutionProperties(executionProperties).execute()


        // Maps the template's item type to the type string sent in the report_type analytics
        // event. The when lists all four ItemType values.
        val type = when (template.itemType) {
            ItemType.UNITS -> "avl_unit"
            ItemType.GROUPS -> "avl_unit_group"
            ItemType.GEOFENCES -> "avl_geozone"
            ItemType.GEOFENCES_GROUPS -> "avl_geozones_group"
        }

        trackEvent(AnalyticsEvent("report_type", "type", type))
        trackEvent(AnalyticsEvent("path_report_execute"))

        // The interval is rounded up to whole days of 86,400,000 ms. For example, 90,000,000 ms
        // gives 1.04, which becomes 2, while a zero-length interval gives 0.
        val daysCount = Math.ceil((timeTo - timeFrom) / 8.64E7).toInt()
        var days = daysCount.toString()
        // A one-day interval that starts less than 24 hours before the server time is reported as
        // "0". For example, a range from this morning to now counts as today rather than as one
        // day.
        if (days == "1" && serverTime.timeInMs - timeFrom.toLong() < 60 * 60 * 24 * 1000) {
            days = "0"
        }
        trackEvent(AnalyticsEvent("report_interval_days", "days", days))
        // The preset event is sent only when a preset name was given. An empty string means the
        // range was picked by hand.
        if (timePreset.isNotEmpty()) {
            trackEvent(AnalyticsEvent("report_interval_preset", "datePeriod", timePreset))
        }
    }

    /**
     * A failed server-time call does nothing. On success, the view gets the time and then the item
     * load starts, which begins the chain that ends in restoreTemplate.
     */
    override fun getServerTime(selectedItemId: Long?, selectedItemResourceId: Long?, edit: Boolean) {
        serverTime.execute { it.fold({}, { time ->
            runOnView {
                it.showServerTime(time)
                // Only a restoring (non-edit) load calls showSaveSuccess. Later, showNothingLoaded
                // or onItemsLoaded in loadItems takes it down again.
                if (!edit) {
                    it.showSaveSuccess()
                }
                loadItems(selectedItemId, selectedItemResourceId, edit)
            }
        })}
    }

    override fun onTemplateChanged(template: TemplateModel?) {
        currentTemplate = template
    }

    override fun onSaveClicked() {
        // If the check fails, or says the report is not ready, the report is fetched only after a
        // REPORT_READY event. A true result fetches it at once.
        checkReport.execute {
            it.fold({
                subscribe(EventType.REPORT_READY) {
                    fetchReport()
                }
            }, {
                if (it) {
                    fetchReport()
                } else {
                    subscribe(EventType.REPORT_READY) {
                        fetchReport()
                    }
                }
            })
        }
    }

    override fun loadTemplate(
        currentTemplate: TemplateModel,
        item: ItemModel?
    ) {
        // The template is recorded first, so currentTemplate reflects the new choice before the
        // item selection is adjusted for its type.
        onTemplateChanged(currentTemplate)
        with(currentTemplate) {
            when (itemType) {
                ItemType.UNITS -> selectUnit(this, item)
                ItemType.GROUPS -> selectGroup(this, item)
                ItemType.GEOFENCES -> selectGeofence(this, item)
                ItemType.GEOFENCES_GROUPS -> selectGeofenceGroup(this, item)
            }
        }
    }

    /**
     * All four lists are replaced together on success. A failure leaves any earlier lists
     * untouched and calls showNothingLoaded.
     */
    private fun loadItems(selectedItemId: Long?, selectedItemResourceId: Long?, edit: Boolean) {
        getItemsForReports.execute {
            it.fold({
                showNothingLoaded(edit)
            }, {
                units = it.units.map {
                    ItemModel(
                        it.id,
                        it.name,
                        it.iconUrl,
                        ItemType.UNITS
                    )
                }.sortedByName()
                groups = it.groups.map {
                    ItemModel(
                        it.id,
                        it.name,
                        it.iconUrl,
                        ItemType.GROUPS,
                        it.unitIds
                    )
                }.sortedByName()
                // Geofences also carry a type and a resourceId. The resourceId is needed because
                // geofence bindings and restored selections match on resourceId plus id.
                geofences = it.geoFenceDomainEntities.map {
                    ItemModel(
                        it.id,
                        it.name,
                        it.icon,
                        ItemType.GEOFENCES
                    ).apply {
                        type = it.type
                        resourceId = it.resourceId
                    }
                }.sortedByName()
                geofenceGroups = it.geoFencesGroup.map {
                    ItemModel(
                        it.geoFencesGroupId,
                        it.name,
                        null,
                        ItemType.GEOFENCES_GROUPS
                    ).apply {
                        resourceId = it.resourceId
                    }
                }.sortedByName()
                // Templates are fetched only after the item lists are set, so restoreTemplate and
                // the select methods always see both sets of data.
                getTemplates.execute { result ->
                    result.fold({ showNothingLoaded(edit) }, { templates ->
                        this.templates = TemplateMapper.toModels(templates)
                        // This collector keeps running in presenterScope until the next restoring
                        // load replaces it. Every new emission of execution properties reruns
                        // restoreTemplate and onItemsLoaded. An edit-mode load restores nothing,
                        // so it starts none and leaves the restoring collector in place.
                        if (!edit) executionPropertiesJob?.cancel()
                        if (!edit) executionPropertiesJob = scope.launch {
                            getReportExecutionProperties.observe().collect { properties ->
                                properties.fold({}, { executionProperties ->
                                    restoreTemplate(selectedItemId, selectedItemResourceId, edit, executionProperties)
                                    if (!edit) {
                                        runOnView { it.onItemsLoaded() }
                                    }
                                })
                            }
                        }
                    })
                }
            })
        }
    }

    /**
     * Only a restoring load put up progress (showSaveSuccess); it comes down before showEmptyView,
     * which then disables the build button again. An edit keeps the user's template.
     */
    private fun showNothingLoaded(edit: Boolean) {
        if (!edit) runOnView { it.onItemsLoaded(); it.showEmptyView() }
    }

    /**
     * If the report cannot be fetched, REPORT_SHOWN is published and progress stays up. Otherwise
     * the report's file path is shown.
     */
    private fun fetchReport() {
        getReport.execute {
            it.fold({
                eventObservable.publish(EventType.REPORT_SHOWN)
                runOnView { it.showProgress() }
            }, { report ->
                runOnView { it.showTemplateName(report.filePath) }
            })
        }
    }

    /**
     * Only an ApiError.Failure ends the wait by hiding progress. Any other error publishes
     * REPORT_SHOWN and keeps progress on screen.
     */
    private fun handleReportResult(view: TemplateEditView, result: ApiError) {
        when (result) {
            is ApiError.Failure -> {
                view.hideProgress()
            }
            else -> {
                eventObservable.publish(EventType.REPORT_SHOWN)
                view.showProgress()
            }
        }
    }

    private fun fetchTemplates() {
        getTemplates.execute {
            it.fold({}, { templates ->
                runOnView {
                    // An empty update clears the list and reloads everything. A non-empty one
                    // triggers a reload only when no template still has currentTemplate's name.
                    if (templates.isEmpty()) {
                        this.templates = mutableListOf()
                        getServerTime(null, null)
                    } else {
                        this.templates = TemplateMapper.toModels(templates)
                        if (this.templates?.find { it.name == currentTemplate?.name } == null) {
                            getServerTime(null, null)
                        }
                    }
                }
            })
        }
    }

    /**
     * Picks the first geofence group the template binds, falling back to the first loaded group.
     * The view is changed only when the current item is not among the bound groups and either such
     * groups exist or no item is set. For example, with a set item and no bound groups, nothing
     * changes.
     */
    private fun selectGeofenceGroup(template: TemplateModel, item: ItemModel?) {
        val filtered = filterGeofenceGroups(geofenceGroups, template)

        val geofenceGroup = when {
            !filtered.isNullOrEmpty() -> filtered.first()
            !geofenceGroups.isNullOrEmpty() -> geofenceGroups?.first()
            else -> null
        }

        // If filtered is null because the lists are not loaded yet, the find yields null and only
        // a null item lets the view be updated.
        if (filtered?.find { it.id == item?.id } == null &&
            (!filtered.isNullOrEmpty() || item == null)
        ) {
            if (geofenceGroup == null) {
                runOnView { it.showNoItems(ItemType.GEOFENCES_GROUPS) }
            } else {
                runOnView { it.showItemView(geofenceGroup) }
            }
        }
    }

    private fun filterGeofenceGroups(
        geofenceGroups: List<ItemModel>?,
        template: TemplateModel?
    ) = geofenceGroups?.filter {
        // bindings have the form "<resourceId>_<id>"
        template?.geoFencesGroupBindings?.any { binding ->
            val resourceId = binding.split("_").getOrNull(0)?.toLong()
            val id = binding.split("_").getOrNull(1)?.toLong()
            resourceId == it.resourceId && id == it.id
        } == true
    }

    /**
     * Follows the same rule as selectGeofenceGroup, applied to geofences: prefer the first bound
     * geofence, else the first loaded one, and change nothing when the current item is already
     * bound or nothing is bound but an item is set.
     */
    private fun selectGeofence(template: TemplateModel, item: ItemModel?) {
        val filtered = filterGeofences(geofences, template)

        val geofence = when {
            !filtered.isNullOrEmpty() -> filtered.first()
            !geofences.isNullOrEmpty() -> geofences?.first()
            else -> null
        }

        if (filtered?.find { it.id == item?.id } == null &&
            (!filtered.isNullOrEmpty() || item == null)
        ) {
            if (geofence == null) {
                runOnView { it.showNoItems(ItemType.GEOFENCES) }
            } else {
                runOnView { it.showItemView(geofence) }
            }
        }
    }

    private fun filterGeofences(
        geofences: List<ItemModel>?,
        template: TemplateModel?
    ) = geofences?.filter {
        // bindings have the form "<resourceId>_<id>"
        template?.geoFencesBindings?.any { binding ->
            val resourceId = binding.split("_").getOrNull(0)?.toLong()
            val id = binding.split("_").getOrNull(1)?.toLong()
            resourceId == it.resourceId && id == it.id
        } == true
    }

    /**
     * Follows the same rule as the geofence selectors, applied to unit groups, with groups matched
     * by plain id through groupsBindings.
     */
    private fun selectGroup(template: TemplateModel, item: ItemModel?) {
        val filtered = filterGroups(groups, template)

        val group = when {
            !filtered.isNullOrEmpty() -> filtered.first()
            !groups.isNullOrEmpty() -> groups?.first()
            else -> null
        }

        if (filtered?.find { it.id == item?.id } == null &&
            (!filtered.isNullOrEmpty() || item == null)
        ) {
            if (group == null) {
                runOnView { it.showNoItems(ItemType.GROUPS) }
            } else {
                runOnView { it.showItemView(group) }
            }
        }
    }

    /**
     * Used when no saved item can be restored. Units and groups fall back to the first loaded item
     * when the template binds none, but geofences and geofence groups show the no-items state
     * instead.
     */
    private fun selectDefaultItem(template: TemplateModel) {
        when (template.itemType) {
            ItemType.UNITS -> selectUnit(template, null)
            ItemType.GROUPS -> {
                val filtered = filterGroups(groups, template)
                val filteredOne = if (filtered.isNullOrEmpty()) groups?.firstOrNull() else filtered.firstOrNull()

                if (filteredOne == null) {
                    runOnView { it.showNoItems(ItemType.GROUPS) }
                } else {
                    runOnView { it.showItemView(filteredOne) }
                }
            }
            ItemType.GEOFENCES -> {
                val filtered = filterGeofences(geofences, template)
                val filteredOne = if (filtered.isNullOrEmpty()) null else filtered.firstOrNull()

                if (filteredOne == null) {
                    runOnView { it.showNoItems(ItemType.GEOFENCES) }
                } else {
                    runOnView { it.showItemView(filteredOne) }
                }
            }
            ItemType.GEOFENCES_GROUPS -> {
                val filtered = filterGeofenceGroups(geofenceGroups, template)
                val filteredOne = if (filtered.isNullOrEmpty()) null else filtered.firstOrNull()

                if (filteredOne == null) {
                    runOnView { it.showNoItems(ItemType.GEOFENCES_GROUPS) }
                } else {
                    runOnView { it.showItemView(filteredOne) }
                }
            }
        }
    }

    /**
     * A group is kept when its id appears in the template's groupsBindings. A null template or
     * null bindings give an empty list, and a null groups list gives null.
     */
    private fun filterGroups(
        groups: List<ItemModel>?,
        template: TemplateModel?
    ): List<ItemModel>? = groups?.filter {
        template?.groupsBindings?.any { id -> id == it.id } == true
    }

    /**
     * Candidates are the template's units, gathered directly and through bound groups. The same
     * keep-or-replace rule as the other selectors decides whether the view's item changes.
     */
    private fun selectUnit(template: TemplateModel, item: ItemModel?) {
        val units = collectTemplateItems(template)

        val firstOne = when {
            units.isNotEmpty() -> units.first()
            this.units?.isNotEmpty() == true -> this.units?.first()
            else -> null
        }

        if (units.find { it.id == item?.id } == null &&
            (units.isNotEmpty() || item == null)
        ) {
            if (firstOne == null) {
                runOnView { it.showNoItems(ItemType.UNITS) }
            } else {
                runOnView { it.showItemView(firstOne) }
            }
        }
    }

    /**
     * Directly bound units come first, in the name-sorted order of the units list. Units reached
     * through bound groups follow in each group's itemIds order, so a unit bound both ways appears
     * twice. Ids with no loaded unit are skipped.
     */
    private fun collectTemplateItems(
        template: TemplateModel,
    ): List<ItemModel> {
        val units = mutableListOf<ItemModel>()
        template.unitBindings?.let {
            this.units?.filter { unit -> it.any { it == unit.id } }?.let {
                units.addAll(it)
            }
        }
        template.unitsByGroupBindings?.forEach { groupId ->
            val unitIds = groups?.find { it.id == groupId }?.itemIds
            unitIds?.forEach { id ->
                this.units?.find { it.id == id }?.let { units.add(it) }
            }
        }
        return units
    }

    private fun restoreTemplate(
        itemId: Long?,
        itemResourceId: Long?,
        serverTime: Boolean,
        executionProperties: ReportExecutionPropertiesDomain?
    ) {
        // When the flag passed as serverTime is true, nothing is restored, and even the saved
        // orientation is left as it is.
        if(serverTime) return
        executionProperties?.let { showOrientation(it.reportOrientation) }
        when {
            // With no item passed in, the saved template is matched by both id and resourceId. If
            // there is no saved properties entry or no match, the first template and its default
            // item are used. A null or empty template list shows the empty view.
            itemId == null && itemResourceId == null -> templates?.takeIf { it.isNotEmpty() }?.also {
                val template = it.find {
                    executionProperties != null &&
                            it.id == executionProperties.reportTemplateId &&
                            it.resourceId == executionProperties.reportTemplateResourceId
                }
                if (executionProperties == null || template == null) {
                    showTemplateView(it.first())
                    selectDefaultItem(it.first())
                } else {
                    showTemplateView(template)
                    restoreSelection(executionProperties, template)
                }
            } ?: run {
                runOnView { it.showEmptyView() }
            }
            // An item id is looked up as a unit. The first template bound directly to that unit is
            // preferred, otherwise the first template of type UNITS. The unit is shown only if it
            // was found.
            itemId != null -> {
                val selectedUnit = units?.find { it.id == itemId }
                val selectedTemplates =
                    templates?.filter { templates -> templates.unitBindings?.any { (selectedUnit != null && selectedUnit.id == it) } == true }
                when {
                    !selectedTemplates.isNullOrEmpty() -> {
                        runOnView { it.showTemplate(selectedTemplates.first()) }
                    }
                    else -> {
                        templates?.firstOrNull {
                            it.itemType == ItemType.UNITS
                        }?.let { template ->
                            runOnView { it.showTemplate(template) }
                        }
                    }
                }
                selectedUnit?.let {
                    runOnView {
                        it.showItemView(selectedUnit)
                    }
                }
            }
            // Reached only with itemId null; itemResourceId is compared against group ids. The
            // fallback template must be of type GROUPS with no groupsBindings at all.
            itemResourceId != null -> {
                val selectedGroup = groups?.find { it.id == itemResourceId }
                val selectedTemplates =
                    templates?.filter { templates -> templates.groupsBindings?.any { (selectedGroup != null && selectedGroup.id == it) } == true }
                when {
                    !selectedTemplates.isNullOrEmpty() -> {
                        runOnView { it.showTemplate(selectedTemplates.first()) }
                    }
                    else -> {
                        templates?.firstOrNull {
                            it.itemType == ItemType.GROUPS && it.groupsBindings == null
                        }?.let { template ->
                            runOnView { it.showTemplate(template) }
                        }
                    }
                }
                selectedGroup?.let {
                    runOnView { view -> view.showItemView(it) }
                }
            }
        }
    }

    private fun trackEvent(event: AnalyticsEvent) {
        postAnalyticsEvent(event).execute { }
    }

    private fun showOrientation(reportOrientation: String) {
        runOnView { it.showOrientationView(reportOrientation) }
    }

    private fun showTemplateView(template: TemplateModel) {
        runOnView { it.showTemplate(template) }
    }

    /**
     * Each branch tries the saved item among the template's own items, then among all loaded items
     * of that type, and only then falls back to selectDefaultItem. Geofences must match both id
     * and resourceId, while the other types match on id alone.
     */
    private fun restoreSelection(executionProperties: ReportExecutionPropertiesDomain, template: TemplateModel) {
        val itemId = executionProperties.itemId
        val itemResourceId = executionProperties.itemResourceId
        when {
            // collectTemplateItems may list a unit twice, but find returns the first match, so the
            // duplicate has no effect here.
            template.itemType == ItemType.UNITS -> collectTemplateItems(template).find { it.id == itemId }
                ?.also {
                    runOnView { view -> view.showItemView(it) }
                } ?: run {
                units?.find { it.id == itemId }?.also {
                    runOnView { view -> view.showItemView(it) }
                } ?: selectDefaultItem(template)
            }
            template.itemType == ItemType.GROUPS -> {
                filterGroups(groups, template)?.find { it.id == itemId }?.also {
                    runOnView { view -> view.showItemView(it) }
                } ?: run {
                    groups?.find { it.id == itemId }?.also {
                        runOnView { view -> view.showItemView(it) }
                    } ?: selectDefaultItem(template)
                }
            }
            template.itemType == ItemType.GEOFENCES -> {
                filterGeofences(geofences, template)?.find { it.id == itemId && it.resourceId == itemResourceId }?.also {
                    runOnView { view -> view.showItemView(it) }
                } ?: run {
                    geofences?.find { it.id == itemId && it.resourceId == itemResourceId }?.also {
                        runOnView { view -> view.showItemView(it) }
                    } ?: selectDefaultItem(template)
                }
            }
            template.itemType == ItemType.GEOFENCES_GROUPS -> {
                filterGeofenceGroups(geofenceGroups, template)?.find { it.id == itemId }?.also {
                    runOnView { view -> view.showItemView(it) }
                } ?: run {
                    geofenceGroups?.find { it.id == itemId }?.also {
                        runOnView { view -> view.showItemView(it) }
                    } ?: selectDefaultItem(template)
                }
            }
        }
    }
}
