/*
 * Shows one geofence for creating or editing, driven by the presenter through GeoFenceDetailsView
 * callbacks. onCreateView wires the buttons and the editable state, and onViewCreated asks for the
 * measure, the groups and then either the details or the address. The replies arrive in any order,
 * so state is kept in fields: groups and memberOf both decide the checkboxes, and details and
 * measure both decide the area text, which is why each callback redraws what depends on it. save
 * reads the checkboxes back by index against groups. Successful save, copy or visibility callbacks
 * close the screen, and failures show a critical message.
 */
package app.geofence.presenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui2.BaseFragment
import app.utils.TextFormatter
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.jalberix.bravaro.presentation.MainActivity
import model.GeoFence2

/**
 * The geofence screen: a new circle geofence at a map position, or an existing geofence with its
 * area, perimeter, address and groups, to edit (name, description, radius, shape type, groups),
 * copy or watch with a notification. Saving or copying closes it.
 */
class GeoFenceDetailsController(args: Bundle) :
    BaseFragment<GeoFenceDetailsView, GeoFenceDetailsPresenter>(args), GeoFenceDetailsView,
    VisibilityPickerDialog.Listener {

    /** A new geofence at latitude/longitude when geoFence is null. */
    constructor(geoFence: GeoFence2?, latitude: Double, longitude: Double, editable: Boolean, groupsEditable: Boolean) : this(Bundle().apply {
        // A null geofence is stored as well and marks create mode.
        putSerializable(KEY_GEOFENCE, geoFence)
        putDouble(KEY_LATITUDE, latitude)
        putDouble(KEY_LONGITUDE, longitude)
        putBoolean(KEY_EDITABLE, editable)
        putBoolean(KEY_GROUPS_EDITABLE, groupsEditable)
    })

    /**
     * Null in create mode, where the type, copy and notification buttons are hidden.
     */
    private val geoFence = args.getSerializable(KEY_GEOFENCE) as GeoFence2?
    private var details: GeoFenceDetails? = null
    /**
     * When set by the presenter, it replaces details.measure for area and perimeter.
     */
    private var measure: Int? = null
    /**
     * Starts as circle, then takes details.type unless that is null, and changes with the picker.
     */
    private var type = CIRCLE
    private var groups: List<GeoFencesGroup> = emptyList()
    /** The ids of the groups that the geofence's details name. */
    private var memberOf: Set<Long> = emptySet()
    /**
     * Set in onCreateView; any find before that throws.
     */
    private lateinit var root: View

    override fun createPresenter(): GeoFenceDetailsPresenter = services.geoFenceDetailsPresenter()

    /**
     * Throws if the layout lacks the id.
     */
    private fun <V : View> find(id: Int): V = root.findViewById<V>(id)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        root = inflater.inflate(R.layout.geo_fence_details, container, false)
        find<Toolbar>(R.id.toolbar).title = geoFence?.name ?: getStringOrEmpty(R.string.create_geofence)
        val editable = args.getBoolean(KEY_EDITABLE)
        // A read-only screen disables editing, saving and copying, but leaves the notification
        // button enabled.
        listOf(R.id.nameEditText, R.id.descriptionEditText, R.id.radiusEditText, R.id.typeButton, R.id.saveButton, R.id.copyButton)
            .forEach { find<View>(it).isEnabled = editable }
        listOf(R.id.typeButton, R.id.copyButton, R.id.notificationButton)
            .forEach { find<View>(it).visibility = if (geoFence == null) View.GONE else View.VISIBLE }
        // The screen is passed as the picker's target, so onVisibilityPicked receives the choice.
        find<Button>(R.id.typeButton).setOnClickListener { presenter.pickVisibility(type, REQUEST_TYPE, this) }
        find<Button>(R.id.saveButton).setOnClickListener { save() }
        // Does nothing until the details have loaded.
        find<Button>(R.id.copyButton).setOnClickListener { details?.let { presenter.copyGeoFence(it) } }
        // The button is shown only when geoFence is not null.
        find<Button>(R.id.notificationButton).setOnClickListener { presenter.openNotificationFlow(activity!!, geoFence!!) }
        showType()
        return root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // A new geofence has no resource, so the presenter receives null.
        presenter.loadResourceMeasure(geoFence?.resourceId)
        presenter.loadGroups(geoFence?.resourceId)
        // Existing geofences get their address after the details arrive, from their first point.
        if (geoFence != null) presenter.loadGeoFenceDetails(geoFence)
        else presenter.resolveAddress(args.getDouble(KEY_LATITUDE), args.getDouble(KEY_LONGITUDE))
    }

    private fun save() {
        val name = find<EditText>(R.id.nameEditText).text.toString()
        // A blank name stops the save and marks the field.
        if (name.isBlank()) {
            find<EditText>(R.id.nameEditText).error = getStringOrEmpty(R.string.geofence_name)
            return
        }
        val description = find<EditText>(R.id.descriptionEditText).text.toString()
        // Text that is not a number gives null: a new geofence then uses 100, and an update keeps
        // its point.
        val radius = find<EditText>(R.id.radiusEditText).text.toString().toDoubleOrNull()
        val layout = find<LinearLayout>(R.id.groupsLayout)
        // Relies on the layout holding one CheckBox per groups entry in the same order, as
        // updateGroups builds it.
        val picked = groups.filterIndexed { i, _ -> (layout.getChildAt(i) as CheckBox).isChecked }
        val details = details
        // For an existing geofence, a save before its details arrive does nothing.
        if (geoFence == null) {
            // Longitude goes first as x and latitude second as y, matching how the store reads
            // points.
            val point = GeoFencePoint(args.getDouble(KEY_LONGITUDE), args.getDouble(KEY_LATITUDE), radius ?: DEFAULT_RADIUS)
            presenter.createGeoFence(name, description, MIN_ZOOM, MAX_ZOOM, DEFAULT_COLOR, point, true, picked)
        } else if (details != null) {
            // A circle's new radius replaces its one point; other shapes keep their points.
            val point = details.points.singleOrNull()?.takeIf { radius != null && radius != it.radius }?.copy(radius = radius!!)
            // Example: one point with radius 100.0 and field "150" send a copy with 150.0; field
            // "100" or "" sends null.
            presenter.updateGeoFence(details, name, description, null, null, type, null, null, point, geoFence.isVisible, picked)
        }
    }

    private fun showType() {
        // A type not among the picker's options leaves the button text unchanged.
        val label = VisibilityPickerDialog.OPTIONS.firstOrNull { it.first == type }?.second ?: return
        find<Button>(R.id.typeButton).text = getStringOrEmpty(label)
    }

    private fun showMeasures() {
        // Needs both the details and an attached activity, and runs from both callbacks because
        // either may come first.
        val details = details ?: return
        val context = activity ?: return
        find<TextView>(R.id.areaText).text = TextFormatter.formatArea(details.area, measure ?: details.measure, context)
        find<TextView>(R.id.perimeterText).text = TextFormatter.formatPerimeter(details.perimeter, measure ?: details.measure, context)
    }

    private fun close() {
        router.popController(this)
    }

    private fun showError() {
        (activity as? MainActivity)?.showCriticalMessage(getStringOrEmpty(R.string.geofence_update_error)) {}
    }

    /** Called when a create or update fails. */
    override fun setVisibility(visible: Boolean) = showError()

    /**
     * Reports a successful visibility change by leaving the screen.
     */
    override fun showGeoFenceWithVisibility(geoFence: GeoFence2, visible: Boolean) = close()

    override fun showAddress(address: String) {
        find<TextView>(R.id.addressText).text = address
    }

    override fun showMeasure(measure: Int) {
        this.measure = measure
        showMeasures()
    }

    override fun updateGroups(groups: List<GeoFencesGroup>) {
        this.groups = groups
        val layout = find<LinearLayout>(R.id.groupsLayout)
        // Rebuilt on every call, with checks taken from memberOf, so loading the details calls it
        // again.
        layout.removeAllViews()
        groups.forEach { group ->
            layout.addView(CheckBox(layout.context).apply {
                text = group.name
                isChecked = group.geoFencesGroupId in memberOf
                // Checkboxes are editable only when both flags are set.
                isEnabled = args.getBoolean(KEY_EDITABLE) && args.getBoolean(KEY_GROUPS_EDITABLE)
            })
        }
    }

    override fun setLoading() {}

    override fun showGeoFenceDetails(details: GeoFenceDetails) {
        this.details = details
        // Details without groups leave every box unchecked.
        memberOf = details.groupsForThisGeofence.orEmpty().map { it.geoFencesGroupId }.toSet()
        updateGroups(groups)
        find<EditText>(R.id.nameEditText).setText(details.name)
        find<EditText>(R.id.descriptionEditText).setText(details.description.orEmpty())
        // Only a single-point geofence shows a radius.
        details.points.singleOrNull()?.let { find<EditText>(R.id.radiusEditText).setText(it.radius.toString()) }
        type = details.type ?: type
        showType()
        showMeasures()
        // resolveAddress takes latitude first, and y holds the latitude.
        details.points.firstOrNull()?.let { presenter.resolveAddress(it.y, it.x) }
    }

    override fun showUpdatedGeoFence(geoFence: GeoFence2, visible: Boolean) = close()

    override fun showCopyGeoFenceError() = showError()

    override fun showCopiedGeoFence(geoFence: GeoFence2) = close()

    override fun onVisibilityPicked(requestCode: Int, visibility: Int) {
        // The request code is ignored because this screen opens only one picker.
        type = visibility
        showType()
    }

    private companion object {
        const val KEY_GEOFENCE = "geofence"
        const val KEY_LATITUDE = "latitude"
        const val KEY_LONGITUDE = "longitude"
        const val KEY_EDITABLE = "editable"
        const val KEY_GROUPS_EDITABLE = "groups_editable"
        const val REQUEST_TYPE = 1
        /**
         * Type 3, the circle in the picker's options and in the store's containment test.
         */
        const val CIRCLE = 3
        const val DEFAULT_RADIUS = 100.0
        const val MIN_ZOOM = 1
        const val MAX_ZOOM = 19
        const val DEFAULT_COLOR = 0x7f0000ff
    }
}
