/*
 * Presents a camera group's enabled channels as a radio list and reports a new choice to the
 * caller. The listing constructor keeps the current channel id, the group and the target listener.
 * onCreateView inflates the layout and keeps its RadioGroup. onAttach then fills the group, checks
 * the current channel and sizes the scroll area. On confirm, the checked button's tag and text go
 * to the target only when the channel differs from the starting one, and the dialog is popped
 * either way.
 */
package app.video

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import databinding.RadioChoiceBinding
import app.camera.CameraGroup
import app.utils.ViewUtils.dpToPx
import util.getColorCompat

/**
 * Dialog listing the enabled camera streams as radio options. The chosen
 * stream is passed to the target controller through [ChoiceListener].
 */
class RadioChoiceDialog<T> : Controller where T : Controller, T : RadioChoiceDialog.ChoiceListener {

    companion object

    private lateinit var settings: CameraGroup
    /**
     * Channel number of the current stream. It is compared with each camera's channel to pick the
     * option checked at first.
     */
    private var selectedId = 1

    private lateinit var binding: RadioChoiceBinding
    private lateinit var radioGroup: RadioGroup

    constructor(args: Bundle) : super(args)

    /**
     * Creates a new instance of this controller using the provided parameters.
     */
    constructor(
        selectedId: Int,
        unitStreamsSettings: CameraGroup,
        listener: T,
    ) : super() {
        this.selectedId = selectedId
        this.settings = unitStreamsSettings
        targetController = listener
    }

    private fun populateOptions(settings: CameraGroup, context: Context) {
        // Cleared first because onAttach calls this on every attach, and rebuilding would
        // otherwise add the options again.
        radioGroup.removeAllViews()

        // Stays 0 when no enabled channel matches selectedId, so the first option is checked.
        var selectedIndex = 0
        val mediaChannels = settings.cameras.filter { m -> m.isEnabled }
        mediaChannels.forEachIndexed { i, media ->
            val optionText =
                if (!media.name.isBlank()) {
                    media.name
                } else {
                    // A blank name falls back to the cam string plus the channel, so channel 3
                    // gets that string followed by a space and 3.
                    context.getString(R.string.cam) + " " + media.channel
                }
            val materialRadioButton = RadioButton(activity).apply {
                // The channel number travels in the tag and is read back as an Int in
                // onConfirmClick.
                tag = media.channel
                text = optionText
                if (selectedId == media.channel) {
                    selectedIndex = i
                }
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                activity!!.getColorCompat(R.color.text_default).run { setTextColor(this) }
                setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            }
            radioGroup.addView(materialRadioButton)
        }

        radioGroup.check(radioGroup.getChildAt(selectedIndex).id)

        // Fit the list to its content, but never taller than the screen minus a margin
        var requiredHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val view = radioGroup.getChildAt(i) as RadioButton
            // Zero specs are UNSPECIFIED, so each button reports its natural height. For example,
            // five 100 px buttons need 500 px.
            view.measure(0, 0)
            val height = view.measuredHeight
            requiredHeight += height
        }
        val layoutParams = binding.scrollContainer.layoutParams
        val size = Point()
        activity!!.windowManager.defaultDisplay.getSize(size)
        val maxHeight = size.y - dpToPx(220f)
        // The smaller of the content height and the screen-derived limit wins, so long lists
        // scroll inside the container.
        layoutParams.height = if (requiredHeight < maxHeight) requiredHeight else maxHeight
        binding.scrollContainer.layoutParams = layoutParams
        binding.scrollContainer.requestLayout()
        radioGroup.requestLayout()
    }

    private fun onConfirmClick(view: View) {
        if (radioGroup.checkedRadioButtonId != -1) {
            val radioButtonId: Int = radioGroup.checkedRadioButtonId
            val radioButton = radioGroup.findViewById<View>(radioButtonId) as RadioButton
            val id = radioButton.tag as Int
            val idx = radioGroup.indexOfChild(radioButton)
            val r = radioGroup.getChildAt(idx) as RadioButton
            // The name sent to the listener is the label built in populateOptions: either the
            // camera name or the fallback text.
            val name = r.text as String
            // Confirming the channel that was already selected closes without notifying, so the
            // listener hears only changes.
            if (selectedId != id) {
                val listener = targetController as? ChoiceListener
                listener?.onOptionSelected(id, name)
            }
        }
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onDismissClick(view: View) {
        router.popController(this)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        val context = view.context
        // settings is set only by the listing constructor. A dialog created from a Bundle has
        // none, and its list stays empty.
        if (::settings.isInitialized) {
            populateOptions(settings, context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?)
            : View {
        binding = RadioChoiceBinding.inflate(inflater, container, false).apply {
            confirmButton.setOnClickListener { onConfirmClick(it) }
            cancelButton.setOnClickListener { onCancelClick(it) }
            closeButton.setOnClickListener { onDismissClick(it) }
            // Kept in a field because populateOptions and onConfirmClick read the group outside
            // this binding block.
            this@RadioChoiceDialog.radioGroup = radioGroup
        }
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    /**
     * id is the channel number taken from the tag, and name is the option's label.
     */
    interface ChoiceListener {
        fun onOptionSelected(id: Int, name: String)
    }
}
