/*
 * Shows a detail screen for one selected item as a scrolling list of expandable info sections,
 * filled from a UnitModel and the section settings (InfoSectionItem) that the presenter delivers.
 * onViewCreated, reload and onUnitPicked ask the presenter for data. The presenter answers through
 * showInfo for a full rebuild and through updateUnit for a partial refresh. Both read the shared
 * sections list to decide, per section type, whether the adapter gets rows or loses them.
 * showInfoTooltip builds a Balloon alert and sets pendingScroll. Later, trySmoothScroll scrolls to
 * the bottom, anchors the alert to sectionSettings and hides scrollDisabler.
 */
package app.unit.info

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.UnitModel
import com.jalberix.bravaro.data.model.InfoSectionType
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import br.rastreasul.rastreasul.R
import common.OnEventClickListener
import app.utils.TextFormatter
import common.hide
import common.setVisible
import common.show
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.overlay.BalloonOverlayRect
import com.skydoves.balloon.showAlignTop
import app.databinding.FragmentUnitInfoBinding
import app.ui2.BaseViewStateFragment
import app.units3.UnitController
import app.units3.UnitSelectionListener
import app.bralavia.InfoSectionController

/**
 * The primary constructor's values are copied into args by init, so the Bundle constructor can
 * rebuild an equal fragment from those keys.
 */
class UnitInfoFragment(
    private var unitId: Long,
    private var unitName: String?,
    isFromMap: Boolean
) : BaseViewStateFragment<UnitInfoView, UnitInfoContract, UnitInfoState>(), UnitInfoView,
    UnitSelectionListener {
    /**
     * Reads the same three keys that init and onUnitPicked write, so the key strings must stay
     * identical in all three places.
     */
    constructor(arguments: Bundle):this(
        arguments.getLong("UnitId"),
        arguments.getString("UnitName"),
        arguments.getBoolean("IsFromMap"))

    /**
     * Set in onCreateView; clearAlert, showProgress, showInfoTooltip and trySmoothScroll check
     * view for null before touching it.
     */
    private lateinit var binding: FragmentUnitInfoBinding
    /**
     * Section settings from the last showInfo call. While it is empty, every lookup finds nothing,
     * so bindSections takes every remove branch.
     */
    private var sections: List<InfoSectionItem> = emptyList()
    /**
     * Holds the alert built by showInfoTooltip until clearAlert dismisses it; null while no alert
     * exists.
     */
    private var tooltip: Balloon? = null
    /**
     * True from showInfoTooltip until the alert's positive action; trySmoothScroll returns at once
     * while it is false.
     */
    private var pendingScroll: Boolean = false

    /**
     * The first listener copies a clicked row to the clipboard, using the field name or section
     * title as the clip label. Other item types reach the else branch.
     */
    private val adapter: InfoSectionAdapter = InfoSectionAdapter(
        OnEventClickListener<Any> { item, _, _ ->
            val (value, name) = when (item) {
                is SectionField -> item.value to item.name
                is ExpandableSection -> item.value to item.title
                else -> "" to ""
            }

            (activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)
                ?.setPrimaryClip(ClipData.newPlainText(name, value))

            showAlert("\"$value\" ${activity?.getString(R.string.copied)?.lowercase()}")
        },
        { section: ExpandableSection, isOpen: Boolean ->
            val sectionType = when (section.title) {
                // Maps a section back to a settings key by comparing its displayed title with the
                // current resource strings; for example, a title equal to the sensors string gives
                // "sensors". A title that matches none of them falls to the else branch.
                getStringOrEmpty(R.string.custom_fields) -> "custom_fields"
                getStringOrEmpty(R.string.sensors) -> "sensors"
                getStringOrEmpty(R.string.profile) -> "profile"
                getStringOrEmpty(R.string.connectivity_settings) -> "hardware"
                getStringOrEmpty(R.string.counters) -> "counters"
                getStringOrEmpty(R.string.message_params) -> "parameters"
                getStringOrEmpty(R.string.trailers) -> "trailers"
                getStringOrEmpty(R.string.drivers) -> "drivers"
                else -> ""
            }

            // Saving happens only when a key was found and the section is being opened, but
            // setSectionOpen is called for both opening and closing.
            if (!sectionType.isBlank() && isOpen) {
                presenter.saveSectionState(sectionType)
            }

            presenter.setSectionOpen(sectionType, isOpen)
        }
    )

    /**
     * Writing the constructor values into args lets the Bundle constructor restore them;
     * onUnitPicked later overwrites the same keys.
     */
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putBoolean("IsFromMap", isFromMap)
    }

    override fun createPresenter(): UnitInfoContract {
        return services.unitInfoPresenter()
    }

    override fun createViewState(): UnitInfoState {
        return UnitInfoState()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching it to container, then given a vertical linear
        // list that uses the shared adapter.
        binding = FragmentUnitInfoBinding.inflate(inflater, container, false)
        val recycled = binding.recycler
        recycled.layoutManager = LinearLayoutManager(recycled.context)
        recycled.adapter = adapter
        // The settings row opens the section settings screen through onActionClick.
        binding.sectionSettings.setOnClickListener(this::onActionClick);
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The presenter is notified only after the base class has finished attaching.
        presenter.onViewAttached()
    }

    /**
     * The id is read from args rather than the unitId field; onUnitPicked updates both together,
     * so they agree.
     */
    override fun onTrackingChanged(isTracking: Boolean) {
        // Tracking changes are ignored when activity is null.
        activity?.let {
            if (isTracking) {
                presenter.startTracking(args.getLong("UnitId"))
            } else {
                presenter.stopTracking()
            }
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Detaching dismisses the alert so the Balloon does not outlive its anchor view.
        clearAlert()
    }

    /**
     * Called on detach and from the alert's positive action.
     */
    private fun clearAlert() {
        tooltip?.dismiss()
        tooltip = null
        // The tooltip is dropped even without a view; binding is touched only when view is not
        // null.
        if (view == null) return
        binding.scrollDisabler.hide()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The progress bar stays up until showInfo turns it off.
        showProgress(true)
        // The id comes from args so that a pick made through onUnitPicked is used.
        presenter.getUnit(args.getLong("UnitId"))
    }

    override fun reload() {
        showProgress(true)
        presenter.getUnit(args.getLong("UnitId"))
    }

    /**
     * sections must be stored before bindSections runs, because every lookup reads it. With a null
     * unitItem, only the progress bar is hidden and the pending scroll is retried.
     */
    override fun showInfo(unitItem: UnitModel?, sections: MutableList<InfoSectionItem>) {
        this.sections = sections

        if (unitItem != null) {
            bindSections(unitItem)
            adapter.replaceItems(emptyList())
        }

        showProgress(false)
        // Continues positioning a pending alert once content has been bound.
        trySmoothScroll()
    }

    /**
     * Without a view this returns before the presenter is told anything.
     */
    override fun showInfoTooltip() {
        if (view == null) {
            return
        }
        // With a null activity, tooltip stays null. The later scroll path then only hides
        // scrollDisabler.
        activity?.let {
            tooltip = Balloon.Builder(it)
                .setLayout(
                    AlertContent(
                        content = getStringOrEmpty(R.string.info_section_alert).plus("\n"),
                        context = it,
                        positiveAction = {
                            presenter.onAlertDismissed()
                            pendingScroll = false
                            clearAlert()
                        }
                    )
                )
                .setWidthRatio(1f)
                .setMarginLeft(it.resources.getDimension(R.dimen.margin_small).toInt())
                .setMarginRight(it.resources.getDimension(R.dimen.margin_small).toInt())
                .setHeight(Int.MIN_VALUE)
                .setIsVisibleOverlay(true)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.gray_800))
                .setOverlayColor(ContextCompat.getColor(it, R.color.overlay_default_dark))
                .setOverlayShape(BalloonOverlayRect)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenClicked(false)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .build()
        }

        // The scroll disabler stays visible until scrollIfNeeded or onScrollChanged places the
        // alert. Touch-outside and click dismissal are turned off, so only the positive action
        // closes it.
        presenter.onInfoAlertShown()
        pendingScroll = true
        binding.scrollDisabler.show()
    }

    /**
     * Switches to another item. args and the fields are updated together so later reads of args
     * see the new id. Tracking is stopped and then restarted for the new id.
     */
    override fun onUnitPicked(id: Long, name: String) {
        args.putLong("UnitId", id)
        args.putString("UnitName", name)
        this.unitId = id
        this.unitName = name
        showProgress(true)
        adapter.items.clear()
        presenter.getUnit(id)
        presenter.stopTracking()
        presenter.startTracking(id)
    }

    /**
     * Each type string is parsed with InfoSectionType.fromString and compared with one type; a
     * string that does not parse never matches. A visible section gets its rows replaced, while a
     * hidden or absent one has its rows removed. For custom fields, parameters, trailers and
     * profile, a visible section with no data leaves any existing rows untouched; drivers instead
     * removes its rows.
     */
    private fun bindSections(unitItem: UnitModel) {
        val customFieldsSection = sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.CUSTOM_FIELDS) == true }
        if (customFieldsSection?.isVisible == true) {
            val adminFields = unitItem.adminFields
            val customFields = unitItem.customFields
            // Custom fields are added before admin fields, so they come first in the section.
            if(!adminFields.isNullOrEmpty() || !customFields.isNullOrEmpty()){
                val fields : MutableList<Pair<String, String>> = mutableListOf()
                customFields?.values?.forEach{
                    fields.add(Pair(it.first, it.second))
                }
                adminFields?.values?.forEach{
                    fields.add(Pair(it.first, it.second))
                }
                adapter.replaceCustomFields(fields, customFieldsSection.isOpen)
            }
        } else {
            adapter.removeCustomFields()
        }

        val hardwareSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.HARDWARE) == true }
        if (hardwareSection?.isVisible == true) {
            adapter.replaceHardware(unitItem, hardwareSection.isOpen)
        } else {
            adapter.removeHardware()
        }

        val countersSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.COUNTERS) == true }
        if (countersSection?.isVisible == true) {
            // resources!! throws if the fragment has no resources at this point.
            val mileageCounter = formatMileage(unitItem, resources!!)
            // The hours suffix falls back to "h" when there is no activity; the data counter
            // always uses "KB".
            val engineHoursCounter =
                unitItem.engineHoursCounter.toString() + ' ' + (activity?.getString(R.string.h) ?: "h")
            val gprsCounter = unitItem.gprsCounter.toString() + ' ' + "KB"

            adapter.replaceCounters(
                mileageCounter,
                engineHoursCounter,
                gprsCounter,
                countersSection.isOpen
            )
        } else {
            adapter.removeCounters()
        }

        val parametersSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.PARAMETERS) == true }
        if (parametersSection?.isVisible == true) {
            val parameters = unitItem.parameters
            if (!parameters.isNullOrEmpty()) {
                adapter.replaceParameters(unitItem, parametersSection.isOpen)
            }
        } else {
            adapter.removeParameters()
        }

        val trailersSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.TRAILERS) == true }
        if (trailersSection?.isVisible == true) {
            val trailers = unitItem.trailer
            if (!trailers.isNullOrEmpty()) {
                val mTrailerers = mutableListOf<String>()
                trailers.forEach { mTrailerers.add(it.first) }
                adapter.replaceTrailers(mTrailerers, trailersSection.isOpen)
            }
        } else {
            adapter.removeTrailers()
        }

        val profileSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.PROFILE) == true }
        if (profileSection?.isVisible == true) {
            val fields = unitItem.profileFields
            if (!fields.isNullOrEmpty()) {
                adapter.replaceProfile(unitItem.profileFields, profileSection.isOpen)
            }
        } else {
            adapter.removeProfile()
        }

        val driversSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.DRIVERS) == true }
        if (driversSection?.isVisible == true) {
            val drivers = unitItem.attachedDrivers
            if (!drivers.isNullOrEmpty()) {
                adapter.replaceDrivers(unitItem.attachedDrivers!!, driversSection.isOpen)
            } else {
                adapter.removeDrivers()
            }
        } else {
            adapter.removeDrivers()
        }

        val altitudeSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.ALTITUDE) == true }
        if (altitudeSection?.isVisible == true) {
            // A missing measure system counts as 0, and a missing position gives altitude 0; the
            // altitude is truncated to an Int before formatting.
            val measureSystem = unitItem.userMeasureSystem ?: 0
            val altitudeValue = unitItem.position?.altitude?.toInt() ?: 0
            val altit= TextFormatter.formatAltitude(
                measureSystem,
                altitudeValue,
                activity!!.applicationContext
            )
            adapter.replaceAltitude(altit)
        } else {
            adapter.removeAltitude()
        }

        val satellitesSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.SATELLITES) == true }
        if (satellitesSection?.isVisible == true) {
            val satellites = unitItem.position?.satellites
            // A missing satellite count is shown as "0".
            adapter.replaceSatellites(satellites?.toString() ?: "0")
        } else {
            adapter.removeSatellites()
        }

        val sensorsSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.SENSORS) == true }
        if (sensorsSection?.isVisible == true) {
            // A null sensor list leaves the current sensor rows as they are.
            unitItem.sensorData?.sensors?.let { adapter.replaceSensors(it, sensorsSection.isOpen) }
        } else adapter.removeSensors()
    }

    /**
     * Codes 0 and 3 count as metric and codes 1 and 2 as imperial. Conversion happens only when
     * the item's code and the user's code fall in opposite groups. In that case toMetric is chosen
     * when the item's code is metric, and toImperial otherwise. Example: item 3, user 0 gives no
     * conversion; item 0, user 1 applies toMetric.
     */
    private fun formatMileage(unitItem: UnitModel, resources: Resources): String {
        var mileage = unitItem.mileageCounter ?: 0L
        val userSystem = unitItem.userMeasureSystem
        val objectSystem = unitItem.measureSystem

        val userIsMetric = (userSystem == 0) || (userSystem == 3)
        val userIsImperial = (userSystem == 1) || (userSystem == 2)
        val objectIsImperial = (objectSystem == 1) || (objectSystem == 2)
        val objectIsMetric = (objectSystem == 0) || (objectSystem == 3)

        if ((objectSystem != userSystem) && ((userIsMetric && objectIsImperial) || (objectIsMetric && userIsImperial))) {
            mileage = if (objectIsMetric)
                TextFormatter.toMetric(mileage)
            else
                TextFormatter.toImperial(mileage)
        }

        // The label is km only for user codes 0 and 3; any other value, null included, gives mi.
        val mileageUnit = resources.getString(if (userIsMetric) R.string.km else R.string.mi)

        return "$mileage $mileageUnit"
    }

    /**
     * Refreshes only counters, profile, parameters, drivers and sensors. Hidden counters, profile
     * or parameters keep their rows. Unlike bindSections, profile is replaced even when empty
     * (with an empty list) and parameters are replaced without an emptiness check. Counters go
     * through updateCounters instead of replaceCounters.
     */
    override fun updateUnit(unitItem: UnitModel) {
        val countersSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.COUNTERS) == true }
        if (countersSection?.isVisible == true) {
            val mileageCounter = formatMileage(unitItem, resources!!)
            val engineHoursCounter =
                unitItem.engineHoursCounter.toString() + ' ' + (activity?.getString(R.string.h) ?: "h")
            val gprsCounter = unitItem.gprsCounter.toString() + ' ' + "KB"

            adapter.updateCounters(
                mileageCounter,
                engineHoursCounter,
                gprsCounter,
                countersSection.isOpen
            )
        }

        val profileSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.PROFILE) == true }
        if (profileSection?.isVisible == true) {
            adapter.replaceProfile(
                unitItem.profileFields ?: emptyList(),
                profileSection.isOpen
            )
        }

        val parametersSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.PARAMETERS) == true }
        if (parametersSection?.isVisible == true) {
            adapter.replaceParameters(unitItem, parametersSection.isOpen)
        }

        val driversSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.DRIVERS) == true }
        if (driversSection?.isVisible == true) {
            val drivers = unitItem.attachedDrivers
            if (!drivers.isNullOrEmpty()) {
                adapter.replaceDrivers(unitItem.attachedDrivers!!, driversSection.isOpen)
            } else {
                adapter.removeDrivers()
            }
        } else {
            adapter.removeDrivers()
        }

        val sensorsSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.SENSORS) == true }
        if (sensorsSection?.isVisible == true) {
            unitItem.sensorData?.sensors?.let { adapter.replaceSensors(it, sensorsSection.isOpen) }
        } else adapter.removeSensors()

        // A refresh can also complete a pending alert placement.
        trySmoothScroll()
    }

    /**
     * Shows either the progress bar or the content, never both; it does nothing without a view.
     */
    fun showProgress(show: Boolean) {
        if (view == null) return
        setVisible(show, binding.progressBar)
        setVisible(!show, binding.content)
    }

    /**
     * Opens the settings screen full screen, then tells the presenter.
     */
    private fun onActionClick(view: View) {
        showFullScreen(InfoSectionController())
        presenter.openSettings()
    }

    /**
     * Updates only the hardware value, and removes the section if it is hidden.
     */
    override fun showHardware(hw: String) {
        val hardwareSection =
            sections.firstOrNull { InfoSectionType.fromString(it.type)?.equals(InfoSectionType.HARDWARE) == true }
        if (hardwareSection?.isVisible == true) {
            adapter.replaceHardwareValue(hw, hardwareSection.isOpen)
        } else {
            adapter.removeHardware()
        }
    }

    /**
     * The parent controller must be a UnitController, or the cast throws. The scroll is posted to
     * the content view so it runs after the newly bound rows have been laid out.
     */
    private fun trySmoothScroll() {
        if (view == null) return
        if (!pendingScroll)
            return
        (parentController as UnitController).expandSheetIfClosed()
        binding.content.post { scrollIfNeeded(binding.content, this) }
    }

    // Scrolls the content down to the settings section, then anchors the alert tooltip to it
    private fun scrollIfNeeded(scrollView: NestedScrollView, view: UnitInfoFragment) {
        // When the content can still scroll, the listener is installed before fullScroll starts,
        // so the alert is placed once scrolling ends; otherwise it is placed immediately.
        if (scrollView.canScrollVertically(130)) {
            val onScrollChangeListener = NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                onScrollChanged(scrollView, view, v, scrollX, scrollY, oldScrollX, oldScrollY)
            }
            scrollView.setOnScrollChangeListener(onScrollChangeListener)
            scrollView.fullScroll(130)
        } else {
            // A showing alert is realigned, while a built but unshown one is shown above
            // sectionSettings.
            if (view.tooltip != null) {
                if (view.tooltip!!.isShowing) {
                    view.tooltip?.updateAlignTop(view.binding.sectionSettings)
                } else {
                    view.binding.sectionSettings.showAlignTop(view.tooltip!!)
                }
            }

            // Re-enables scrolling once the alert has its anchor.
            view.binding.scrollDisabler.hide()
        }
    }

    private fun onScrollChanged(
        scrollView: NestedScrollView,
        view: UnitInfoFragment,
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // The bottom is reached when scrollY equals child height minus viewport height; for
        // example, a child of 2000 in an 800 viewport gives 1200.
        if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
            // The listener is removed first so the alert is placed only once; the null cast
            // selects the listener overload.
            scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
            if (view.tooltip != null) {
                if (view.tooltip!!.isShowing) {
                    view.tooltip?.updateAlignTop(view.binding.sectionSettings)
                } else {
                    view.binding.sectionSettings.showAlignTop(view.tooltip!!)
                }
            }

            view.binding.scrollDisabler.hide()
        }
    }
}
