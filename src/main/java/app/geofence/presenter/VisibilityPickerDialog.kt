package app.geofence.presenter

import com.google.android.material.color.MaterialColors
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller

/**
 * Picks how a geofence is drawn (its type: 1 line, 2 polygon, 3 circle). A new choice is reported
 * to the target controller with the request code it was opened with, then the dialog closes.
 */
class VisibilityPickerDialog(args: Bundle) : Controller(args) {

    interface Listener {
        fun onVisibilityPicked(requestCode: Int, visibility: Int)
    }

    constructor(selectedVisibility: Int, requestCode: Int, listener: Controller) : this(Bundle().apply {
        putInt(KEY_SELECTED, selectedVisibility)
        putInt(KEY_REQUEST_CODE, requestCode)
    }) {
        targetController = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val selected = args.getInt(KEY_SELECTED)
        val group = RadioGroup(inflater.context)
        group.setBackgroundColor(MaterialColors.getColor(group, android.R.attr.colorBackground))
        OPTIONS.forEach { (visibility, label) ->
            group.addView(RadioButton(inflater.context).apply {
                id = View.generateViewId()
                tag = visibility
                setText(label)
                isChecked = visibility == selected
            })
        }
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val visibility = radioGroup.findViewById<View>(checkedId)!!.tag as Int
            if (visibility != selected) {
                (targetController as? Listener)?.onVisibilityPicked(args.getInt(KEY_REQUEST_CODE), visibility)
            }
            router.popController(this)
        }
        return group
    }

    companion object {
        private const val KEY_SELECTED = "selected_visibility"
        private const val KEY_REQUEST_CODE = "request_code"
        /** Each type with its name; the geofence screen names the type it shows. */
        val OPTIONS = listOf(
            1 to R.string.geofence_type_line,
            2 to R.string.geofence_type_polygon,
            3 to R.string.geofence_type_circle
        )
    }
}
