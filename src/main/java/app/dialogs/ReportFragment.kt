/*
 * A Conductor screen where the user picks a report template, an item, a page orientation and a
 * time interval, then asks the presenter to save those settings and build a report. Choices arrive
 * through listener callbacks from child dialogs and through presenter callbacks such as
 * showTemplateData and showServerTime. They are kept in fields and mirrored into viewState. Server
 * time has to arrive before any interval is set, because setStartTime and setEndTime assert it is
 * non-null. Each push-enter change calls reload, which reads the constructor arguments and asks
 * the presenter for server time.
 */
package app.dialogs

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ReportBinding
import app.feedback.PopupMenus
import app.presentation.root.RootController
import app.ui2.BaseViewStateFragment
import app.util.TimeFormatter
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.ServerTime
import common.hide
import common.setVisible
import common.show
import java.util.Calendar

/**
 * The arguments are either a ReportSettingsUiModel or a list whose first two entries are read as
 * Long ids; any other non-null type fails the cast in reload.
 */
class ReportFragment(private val arguments: Any? = null) : BaseViewStateFragment<TemplateEditView, ReportsPresenter, SavedViewState>(),
    RootController.ChildResultListener, TemplateEditView,
    ReportTemplatesFragment.TemplateSelectionListener,
    ItemSelectionFragment.ItemListener, OrientationDialog.OrientationListener, DateTimePickerDialog.DateTimeListener {

    private lateinit var binding: ReportBinding
    /**
     * This is a shared scratch calendar for the preset menu and the picker seed. With Monday as
     * the first day of the week, setting DAY_OF_WEEK to MONDAY lands on the Monday of the current
     * week.
     */
    private val calendar = Calendar.getInstance().apply { firstDayOfWeek = Calendar.MONDAY }
    /**
     * Interval bounds are epoch milliseconds. They stay null until arguments, a child result or
     * server time supply them.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var selectedItem: ItemModel? = null
    private var template: TemplateModel? = null

    /**
     * Nothing happens while the view is detached. The item is cleared only when the template id
     * changes and the item type also changes. With no previous template, the type check compares
     * null with the new type, so the item is cleared unless the new type is null.
     */
    override fun onTemplateSelected(currentTemplate: TemplateModel) {
        if (view == null) {
            return
        }

        val previousTemplate = template
        template = currentTemplate
        binding.templateName.text = currentTemplate.name
        viewState?.unit = currentTemplate

        if (!(previousTemplate != null && previousTemplate.id == currentTemplate.id)) {
            if (previousTemplate?.itemType != currentTemplate.itemType) {
                templateItemType = currentTemplate.itemType
                binding.itemName.text = resources?.getString(R.string.not_selected)
                updateItemTypeLabel(templateItemType)
                selectedItem = null
            }
        }
        setDisableFrameVisible(false)
        setBuildEnabled(isSelectionComplete())

        // The presenter may receive a null item here when the selection was just cleared.
        presenter.loadTemplate(currentTemplate, selectedItem)
    }

    private var templateItemType: ItemType? = null
    private var serverTime: ServerTime? = null
    private var orientation = OrientationDialog.Companion.Orientation.PORTRAIT
    /**
     * This holds a preset name ("month", "today", "week", "yesterday") or an empty string after a
     * manual date pick. It is sent with saveTemplate and then cleared.
     */
    private var reportPeriod: String = ""
    /**
     * Entries 0 and 1 are read as Long ids. The list is consumed once and reset to null.
     */
    private var selectedIds: List<*>? = null
    private var reportData: ReportSettingsUiModel? = null

    /**
     * A settings model supplies the ids and the interval together. Any other value is treated as a
     * bare id list.
     */
    override fun onResult(data: Any?) {
        if (data is ReportSettingsUiModel) {
            reportData = data
            selectedIds = reportData?.unitIds
            startTime = reportData?.fromInMs
            endTime = reportData?.toInMs
        } else {
            selectedIds = data as List<*>?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ReportBinding.inflate(inflater, container, false)
        binding.moreButton.setOnClickListener { showMoreMenu() }
        // The template row opens the template list and the item row opens the item list. The date
        // and time labels reopen the picker for their bound.
        binding.templateLayout.setOnClickListener { launchItemChooser() }
        binding.orientationLayout.setOnClickListener { launchOrientationChooser() }
        binding.itemLayout.setOnClickListener { launchTemplateReport() }
        binding.fromDate.setOnClickListener { resetStartDate() }
        binding.fromTime.setOnClickListener { resetStartDate() }
        binding.toTime.setOnClickListener { resetEndDate() }
        binding.toDate.setOnClickListener { resetEndDate() }
        binding.buildButton.setOnClickListener {
            // The button has two roles: while the no-data panel is shown, a press only hides it
            // and restores the label, sending no request.
            if (binding.noData.visibility == View.VISIBLE) {
                binding.noData.hide()
                binding.buildButton.text = resources!!.getString(R.string.build_report)
                setBuildEnabled(isSelectionComplete())
            } else {
                // Only the item and template are checked here. startTime, endTime and serverTime
                // are asserted non-null, so showServerTime must already have run.
                if (isSelectionComplete()) {
                    setProgressVisible(true)
                    presenter.saveTemplate(
                        selectedItem!!.id,
                        selectedItem!!.resourceId,
                        selectedItem!!.name,
                        template!!,
                        startTime!!,
                        endTime!!,
                        serverTime!!,
                        reportPeriod,
                        orientation.label
                    )
                    // The preset is cleared so that a later save does not report it after the
                    // interval was changed by hand.
                    reportPeriod = ""
                }
            }
        }
        return binding.root
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        val unitIds = this.selectedIds
        // A non-null list needs at least two entries here. The third argument tells the presenter
        // whether no ids were supplied.
        val uniId = unitIds?.get(0) as Long?
        val resId = unitIds?.get(1) as Long?
        presenter.getServerTime(uniId, resId, unitIds == null)
        // The ids are cleared so the next visibility change does not resend them.
        selectedIds = null
    }

    override fun showTemplateName(filePath: String) {
        presenter.setTemplateName(filePath)
        setProgressVisible(false)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.onScreenStarted()
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Only a push-enter change reloads, so returning from a popped dialog keeps the current
        // state.
        if (changeType == ControllerChangeType.PUSH_ENTER) reload()
    }

    private fun setDisableFrameVisible(show: Boolean) {
        setVisible(
            show,
            binding.disableFrame
        )
    }

    private fun isSelectionComplete() = selectedItem != null && template != null

    private fun showMoreMenu() {
        // Each preset sets both bounds with day clamping and records its name. The lambda returns
        // true to mark the click as handled.
        PopupMenus.showIntervalMenu(binding.moreButton) lambda@{
            when (it.itemId) {
                // Previous calendar month. For example, a server time of 15 March becomes 15
                // February, then 1 February. setStartTime takes 1 February from 00:00:00.000. The
                // last day, 28 or 29, ends at 23:59:59.999.
                R.id.month -> {
                    calendar.timeZone = serverTime!!.timeZone
                    calendar.timeInMillis = serverTime!!.timeInMs
                    calendar.add(Calendar.MONTH, -1)
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    setStartTime(calendar.timeInMillis, false)
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                    setEndTime(calendar.timeInMillis, false)
                    reportPeriod = "month"
                }

                R.id.today -> {
                    // One instant feeds both bounds; the day clamping widens them to the whole
                    // server-time day. Without server time, only the preset name changes.
                    serverTime?.let {
                        setStartTime(it.timeInMs, false)
                        setEndTime(it.timeInMs, false)
                    }
                    reportPeriod = "today"
                }

                R.id.week -> {
                    // Previous Monday-to-Sunday week. For example, from Wednesday the 10th, Monday
                    // is the 8th, the end is Sunday the 7th, and six days back gives the start,
                    // Monday the 1st.
                    calendar.timeZone = serverTime!!.timeZone
                    calendar.timeInMillis = serverTime!!.timeInMs
                    // move to Monday of the current week
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                    // step back to the last day of the previous week
                    calendar.add(Calendar.DAY_OF_WEEK, -1)
                    setEndTime(calendar.timeInMillis, false)
                    calendar.add(Calendar.DAY_OF_WEEK, -6)
                    setStartTime(calendar.timeInMillis, false)
                    reportPeriod = "week"
                }

                R.id.yesterday -> {
                    serverTime?.let {
                        // 86400000 ms is 24 hours. Subtracting it from the server instant and
                        // clamping gives the whole previous day.
                        setStartTime(it.timeInMs - 86400000L, false)
                        setEndTime(it.timeInMs - 86400000L, false)
                    }
                    reportPeriod = "yesterday"
                }

                else -> Unit
            }
            return@lambda true
        }
    }

    override fun createPresenter() = services.reportsPresenter()

    override fun createViewState(): SavedViewState {
        return SavedViewState()
    }

    private fun resetStartDate() {
        // The picker opens only when this bound is known; the shared calendar is seeded with it
        // first.
        startTime?.let {
            calendar.timeInMillis = it
            pickDateRange(true)
        }
    }

    private fun resetEndDate() {
        endTime?.let {
            calendar.timeInMillis = it
            pickDateRange(false)
        }
    }

    private fun launchTemplateReport() {
        // This is pushed on the parent's router, not this controller's, as is the template list.
        // The orientation dialog and date picker use this controller's own router.
        parentController?.router?.pushController(
            RouterTransaction.with(ItemSelectionFragment(selectedItem, template, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun launchOrientationChooser() {
        router.pushController(
            RouterTransaction.with(OrientationDialog(orientation, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun launchItemChooser() {
        parentController?.router?.pushController(RouterTransaction.with(ReportTemplatesFragment(template, selectedItem, this)).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * When timeRange is false, the time is truncated to midnight in the server zone; when true, it
     * is kept exactly. serverTime and an attached view are both required.
     */
    fun setStartTime(time: Long, timeRange: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!timeRange) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
        }
        startTime = calendar.timeInMillis

        val view = view!!.context
        binding.fromDate.text = TimeFormatter.formatDate(view, startTime!!, serverTime!!.timeZone)
        binding.fromTime.text = " | " + TimeFormatter.formatTime(view, startTime!!, serverTime!!.timeZone)
        viewState?.intervalFrom = startTime!!
    }

    /**
     * The end-of-day counterpart: with timeRange false, the time moves to 23:59:59.999 in the
     * server zone.
     */
    fun setEndTime(time: Long, timeRange: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
        calendar.timeInMillis = time
        if (!timeRange) {
            calendar[Calendar.HOUR_OF_DAY] = 23
            calendar[Calendar.MINUTE] = 59
            calendar[Calendar.SECOND] = 59
            calendar[Calendar.MILLISECOND] = 999
        }
        endTime = calendar.timeInMillis

        val view = view!!.context
        binding.toDate.text = TimeFormatter.formatDate(view, endTime!!, serverTime!!.timeZone)
        binding.toTime.text = " | " + TimeFormatter.formatTime(view, endTime!!, serverTime!!.timeZone)
        viewState?.intervalTo = endTime!!
    }

    private fun pickDateRange(start: Boolean) {
        reportPeriod = ""
        // This is the device raw offset minus the server raw offset, ignoring daylight saving. For
        // example, a device at UTC+3 and a server at UTC+0 give 10800000 ms, so the upper bound is
        // the server instant shifted back three hours.
        val timezoneDiff = Calendar.getInstance().timeZone.rawOffset - serverTime!!.timeZone.rawOffset
        var min: Long? = null
        var max: Long? = null
        // The start picker gets an upper bound only when an end exists and never gets a lower
        // bound. The end picker is bounded below by the current start and above by server now.
        if (start) {
            if (endTime != null) {
                max = serverTime!!.timeInMs - timezoneDiff
            }
        } else {
            startTime?.let { min = it - timezoneDiff }
            max = serverTime!!.timeInMs - timezoneDiff
        }
        val dialog = DateTimePickerDialog(calendar, start, min, max, this)
        router.pushController(
            RouterTransaction.with(dialog)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Any type other than the four listed throws.
     */
    override fun showNoItems(type: ItemType) {
        if (view == null) {
            return
        }

        binding.itemName.text = resources?.getString(R.string.not_selected)
        binding.itemTypeTitle.text = when (type) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)

            ItemType.GROUPS -> resources?.getString(R.string.group)

            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)

            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)

            else -> throw IllegalArgumentException("Invalid ItemType = $type")
        }
    }

    /**
     * This shows the no-data panel and relabels the button to build again, leaving it enabled so a
     * press can reset the screen.
     */
    override fun showProgress() {
        if (view == null) {
            return
        }

        setProgressVisible(false)
        binding.noData.show()
        binding.buildButton.text = resources!!.getString(R.string.build_report_again)
        setBuildEnabled(true)
    }

    /**
     * Ends the progress state and reports denied access.
     */
    override fun hideProgress() {
        setProgressVisible(false)
        showMessage(resources!!.getString(R.string.access_denied))
    }

    override fun showTemplate(template: TemplateModel) {
        presenter.onTemplateChanged(template)
        onTemplateSelected(template)
    }

    /**
     * A null type also reaches the else branch and throws. Unit and group types share one icon,
     * and both geofence types share another.
     */
    private fun updateItemTypeLabel(type: ItemType?) {
        if (view == null) {
            return
        }

        when (type) {
            ItemType.UNITS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.reports_object)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }

            ItemType.GROUPS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.group)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_units, null))
            }

            ItemType.GEOFENCES -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.geofences)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }

            ItemType.GEOFENCES_GROUPS -> {
                binding.itemTypeTitle.text = resources?.getString(R.string.geofences_groups)
                binding.itemTypeIcon.setImageDrawable(resources!!.getDrawable(R.drawable.ic_geo_menu, null))
            }

            else -> throw IllegalArgumentException("Invalid ItemType = $type")
        }
    }

    override fun showItemView(unit: ItemModel) = onItemSelected(unit)

    override fun showOrientationView(reportOrientationValue: String) {
        if (view == null) {
            return
        }

        // Any label other than the landscape label is treated as portrait.
        val orientation = if (reportOrientationValue == OrientationDialog.Companion.Orientation.LANDSCAPE.label)
            OrientationDialog.Companion.Orientation.LANDSCAPE
        else
            OrientationDialog.Companion.Orientation.PORTRAIT
        binding.orientationValue.setText(
            if (orientation == OrientationDialog.Companion.Orientation.LANDSCAPE)
                R.string.reports_orientation_landscape
            else
                R.string.reports_orientation_portrait
        )
        this.orientation = orientation
        viewState?.orientation = orientation
    }

    /**
     * On first arrival, with no bounds set, both bounds come from server now and are clamped to
     * the whole day. Bounds already set are kept exactly.
     */
    override fun showServerTime(time: ServerTime) {
        serverTime = time
        calendar.timeZone = serverTime!!.timeZone
        viewState?.serverTime = time
        setStartTime(startTime ?: serverTime!!.timeInMs, startTime != null)
        setEndTime(endTime ?: serverTime!!.timeInMs, endTime != null)
    }

    override fun onOrientationSelected(currentType: OrientationDialog.Companion.Orientation) {
        if (view == null) {
            return
        }

        binding.orientationValue.setText(
            if (currentType == OrientationDialog.Companion.Orientation.LANDSCAPE)
                R.string.reports_orientation_landscape
            else
                R.string.reports_orientation_portrait
        )
        orientation = currentType
        viewState?.orientation = orientation
        // Saving is enabled only for portrait.
        presenter.setSaveEnabled(currentType == OrientationDialog.Companion.Orientation.PORTRAIT)
    }

    /**
     * Only non-null arguments overwrite the current state. Nothing happens while the view is
     * detached.
     */
    override fun showTemplateData(
        template: TemplateModel?,
        item: ItemModel?,
        from: Long?,
        to: Long?,
        serverTime: ServerTime?,
        build: Boolean,
        orientation: OrientationDialog.Companion.Orientation?
    ) {
        if (view == null) {
            return
        }

        if (template != null) {
            this.template = template
            templateItemType = template.itemType
            binding.templateName.text = template.name
            setDisableFrameVisible(false)
        }
        if (item != null) {
            selectedItem = item
            binding.itemName.text = item.name
            updateItemTypeLabel(item.itemType)
        }
        if (serverTime != null) {
            this.serverTime = serverTime
        }
        if (orientation != null) {
            this.orientation = orientation
            binding.orientationValue.setText(
                if (orientation == OrientationDialog.Companion.Orientation.LANDSCAPE)
                    R.string.reports_orientation_landscape
                else
                    R.string.reports_orientation_portrait
            )
        }
        // Bounds from a child result take precedence over those from the presenter.
        if (reportData == null) {
            if (from != null) {
                setStartTime(from, true)
            }
            if (to != null) {
                setEndTime(to, true)
            }
        }
        setBuildEnabled(isSelectionComplete())
        // This passes the argument, which may be null even when a template was kept from before.
        presenter.onTemplateChanged(template)
        if (build) {
            // An automatic build runs only when no ids are still waiting to be sent with a
            // server-time request.
            if (selectedIds.isNullOrEmpty()) {
                buildReport()
            }
        }
    }

    private fun setBuildEnabled(enabled: Boolean) {
        if (view == null) {
            return
        }

        binding.buildButton.isEnabled = enabled
        // Besides being disabled, the button is dimmed to half opacity.
        binding.buildButton.alpha = if (enabled) 1F else .5F
    }

    /**
     * The build button stays disabled while progress shows, and the view state switches between
     * active and idle to match.
     */
    fun setProgressVisible(visible: Boolean) {
        setVisible(
            visible,
            binding.reportProgressBar
        )
        setBuildEnabled(!visible)
        if (visible) {
            viewState?.setStateActive()
        } else {
            viewState?.setStateIdle()
        }
    }

    fun buildReport() {
        setProgressVisible(true)
        presenter.onSaveClicked()
    }

    override fun onItemSelected(item: ItemModel) {
        if (view == null) {
            return
        }

        selectedItem = item
        binding.itemName.text = item.name
        viewState?.item = item
        setBuildEnabled(isSelectionComplete())
    }

    override fun reload() {
        // Arguments are read again on every reload, so their interval overwrites any bounds picked
        // since.
        if (arguments is ReportSettingsUiModel) {
            selectedIds = arguments.unitIds
            startTime = arguments.fromInMs
            endTime = arguments.toInMs
        } else {
            selectedIds = arguments as List<*>?
        }
        val unitId: Long?
        val groupId: Long?
        if (selectedIds == null || selectedIds?.getOrNull(0) == null && selectedIds?.getOrNull(1) == null) {
            unitId = if (selectedItem?.itemIds == null) selectedItem?.id else null
            groupId = if (selectedItem?.itemIds != null) selectedItem?.id else null
        } else {
            unitId = selectedIds?.get(0) as Long?
            groupId = selectedIds?.getOrNull(1) as Long?
        }
        presenter.getServerTime(unitId, groupId)
        selectedIds = null
    }

    /**
     * The progress state stays on after a save, until onItemsLoaded or a later callback turns it
     * off.
     */
    override fun showSaveSuccess() {
        setProgressVisible(true)
    }

    /**
     * Clears both selections and their view-state copies, shows the disable frame, and disables
     * the build button.
     */
    override fun showEmptyView() {
        if (view == null) {
            return
        }

        presenter.onTemplateChanged(null)
        selectedItem = null
        template = null
        setDisableFrameVisible(true)
        setBuildEnabled(isSelectionComplete())
        viewState?.item = null
        viewState?.unit = null
        binding.templateName.text = resources?.getString(R.string.not_selected)
        binding.itemName.text = resources?.getString(R.string.not_selected)
    }

    override fun onItemsLoaded() {
        setProgressVisible(false)
    }

    /**
     * Picked times are kept exactly. If a new start passes the end, the end moves up to it; for
     * example, a start of 12:00 with an end of 10:00 sets the end to 12:00.
     */
    override fun onDateTimeChanged(start: Boolean, time: Long) {
        if (start) {
            setStartTime(time, true)
            endTime?.let {
                if (it < time) {
                    setEndTime(time, true)
                }
            }
        } else {
            setEndTime(time, true)
        }
    }

}
