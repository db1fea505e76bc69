/*
 * A Conductor dialog that lets the user pick which of a unit's streams are visible: one checkbox
 * for the main map, then one per enabled camera. The checkboxes are rebuilt on each attach from
 * the settings given to the first constructor. The scroll view is sized to their measured height,
 * capped at the screen height minus 220 dp. Save builds a new UnitStreamsSettings from the boxes
 * in order, adds the disabled cameras, hands it to the target controller as a
 * StreamSettingsListener and pops the dialog. Cancel and dismiss only pop it. When the dialog is
 * built from a Bundle, the settings stay null and no checkboxes are added.
 */
package app.streaming

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import app.databinding.StreamSettingsBinding
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

/**
 * The bound makes the listener usable both as Conductor's target controller and as the receiver of
 * saveUnitSettings.
 */
class StreamSettingsDialog<T> : Controller where T : Controller, T : StreamSettingsDialog.StreamSettingsListener {
    private var unitId: Long = 0
    private var unitStreamsSettings: UnitStreamsSettings? = null
    private lateinit var binding: StreamSettingsBinding
    private lateinit var checkBoxesLayout: LinearLayout

    constructor(
        unitId: Long,
        unitStreamsSettings: UnitStreamsSettings,
        listener: T
    ) {
        this.unitId = unitId
        this.unitStreamsSettings = unitStreamsSettings
        // The listener is kept as targetController, and onSaveClicked casts it back to
        // StreamSettingsListener.
        targetController = listener
    }

    /**
     * Used by Conductor on recreation; unitId stays 0 and unitStreamsSettings stays null here.
     */
    constructor(args: Bundle) : super(args)

    /**
     * Populates checkboxes in the dialog based on the unit's stream settings.
     *
     * @param unitStreamsSettings Settings of the unit's streams
     * @param context Context required to access resources
     */
    private fun populateCheckBoxes(
        unitStreamsSettings: UnitStreamsSettings,
        context: Context
    ) {
        // Clearing first keeps repeated attaches from adding duplicate boxes.
        checkBoxesLayout.removeAllViews()
        val totalHeight: Int

        // Adding a checkbox for the main map
        checkBoxesLayout.addView(CheckBox(activity).apply {
            // The map box has a String tag while camera boxes carry Int ids, so save must tell the
            // map box apart by its position and not by casting its tag.
            tag = "tag_map"
            setText(R.string.map)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(ViewUtils.getColor(activity!!, R.color.text_default))
            setPadding(ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f), ViewUtils.dpToPx(0f), ViewUtils.dpToPx(12f))
            isChecked = unitStreamsSettings.isMainMapVisible
        })

        // Adding checkboxes for each enabled camera
        val cameras = unitStreamsSettings.camerasList.filter {
            it.isEnabled
        }
        for (camera in cameras) {
            val cameraText = if (camera.name.isBlank()) {
                context.getString(R.string.cam) + " " + camera.id
            } else {
                camera.name
            }
            checkBoxesLayout.addView(CheckBox(activity).apply {
                // The Int id is read back in onSaveClicked with `as Int` to match the box to its
                // camera.
                tag = camera.id
                text = cameraText
                isChecked = camera.isVisible
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(ViewUtils.getColor(activity!!, R.color.text_default))
                setPadding(
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f),
                    ViewUtils.dpToPx(0f),
                    ViewUtils.dpToPx(12f)
                )
            })
        }

        // Calculate the height needed for all checkboxes
        totalHeight = (0 until checkBoxesLayout.childCount).fold(0) { acc, i ->
            (checkBoxesLayout.getChildAt(i) as CheckBox).apply {
                // The boxes are not laid out yet, so each one is measured unconstrained to get its
                // natural height for the sum.
                measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
            }.measuredHeight + acc
        }

        // Fit the scroll view to the checkboxes, limited by the screen height
        with(binding.scrollView.layoutParams) {
            // If dpToPx(220f) gives 440 px on a 1920 px tall display, maxHeight is 1480; five
            // boxes of 96 px sum to 480, so the height becomes 480.
            val maxHeight = (activity!!.windowManager.defaultDisplay.run {
                val size = Point()
                getSize(size)
                size
            }).y.minus(ViewUtils.dpToPx(220f))
            height = if (totalHeight >= maxHeight) maxHeight else totalHeight
            // Assigning the params back and then calling requestLayout makes the new height take
            // effect.
            binding.scrollView.layoutParams = this
        }
        binding.scrollView.requestLayout()
    }

    private fun onSaveClicked(view: View) {
        // A new settings object is built from the checkboxes plus the disabled cameras. Child 0 is
        // the map and every later child is a camera.
        val unitSettings = UnitStreamsSettings()
        repeat(checkBoxesLayout.childCount) {
            val checkBoxOne: CheckBox

            checkBoxOne = checkBoxesLayout.getChildAt(it) as CheckBox
            if (it == 0) {
                unitSettings.isMainMapVisible = checkBoxOne.isChecked
            } else {
                // The name comes from the original camera with the same id and falls back to the
                // box label, which may be the generated "cam id" text; the full-screen map flag is
                // copied from that camera, or null if none matches.
                unitSettings.camerasList.add(
                    StreamCamera(
                        checkBoxOne.tag as Int,
                        unitStreamsSettings
                            ?.camerasList
                            ?.find { it.id == (checkBoxOne.tag as Int) }
                            ?.name ?: checkBoxOne.text.toString(),
                        checkBoxOne.isChecked,
                        mapVisibleOnFullScreen = unitStreamsSettings
                            ?.camerasList
                            ?.find {
                                it.id == (checkBoxOne.tag as Int)
                            }
                            ?.isMapVisibleOnFullScreen
                    )
                )
            }
        }
        // Disabled cameras go after the checkbox-derived ones, unchanged.
        unitStreamsSettings?.camerasList?.filter { !it.isEnabled }?.let { unitSettings.camerasList.addAll(it) }
        // If the target is missing or is not a listener, nothing is saved but the dialog still
        // closes.
        val listener = targetController as? StreamSettingsListener
        listener?.saveUnitSettings(unitId, unitSettings)
        router.popController(this)
    }

    private fun onCancelClicked(view: View) {
        router.popController(this)
    }

    private fun onDismissClicked(view: View) {
        router.popController(this)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Population waits for attach because it needs the activity and the binding created in
        // onCreateView.
        unitStreamsSettings?.let { populateCheckBoxes(it, view.context) }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = StreamSettingsBinding.inflate(layoutInflater, container, false)
        binding.apply {
            saveButton.setOnClickListener { onSaveClicked(it) }
            cancelButton.setOnClickListener { onCancelClicked(it) }
            dismissButton.setOnClickListener { onDismissClicked(it) }
            // checkBoxesLayout is lateinit and must be set here before onAttach calls
            // populateCheckBoxes.
            checkBoxesLayout = checkBoxesLinearLayout
        }
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }


    /**
     * Implemented by the target controller to receive the rebuilt settings on save.
     */
    interface StreamSettingsListener {
        fun saveUnitSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)
    }

    companion object
}
