/*
 * A Conductor controller that shows two radio buttons, for LANDSCAPE and PORTRAIT, with the button
 * for the current type checked at start. The first constructor writes the type's name into args so
 * the Bundle constructor can restore it. Apply passes the orientation of the checked button to the
 * target controller, and apply, cancel and close all pop the dialog.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import databinding.OrientationBinding

class OrientationDialog<T> : Controller where T : Controller, T : OrientationDialog.OrientationListener {
    private var selectedType: Orientation = Orientation.LANDSCAPE
    private lateinit var radioGroup: RadioGroup
    private lateinit var binding: OrientationBinding

    /**
     * The generic bound makes the caller pass a Controller that implements OrientationListener;
     * after recreation the target is reached only through a safe cast.
     */
    constructor(selectedType: Orientation,  listener: T) : super() {
        this.selectedType = selectedType
        args.putString("selectedType", selectedType.name)
        setTargetController(listener)
    }

    constructor(args: Bundle) : super(args) {
        // A missing key falls back to LANDSCAPE, while a name that matches no enum constant makes
        // valueOf throw.
        this.selectedType = Orientation.valueOf(args.getString("selectedType") ?: "LANDSCAPE")
    }


    interface OrientationListener {
        fun onOrientationSelected(orientation: Orientation)
    }


    private fun onApplyClicked(v: View) {
        // albumRadioButton maps to LANDSCAPE; if no button is checked, neither branch runs and the
        // dialog is still popped.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.albumRadioButton -> {
                (getTargetController() as? OrientationListener)?.onOrientationSelected(Orientation.LANDSCAPE)
            }
            R.id.portraitRadioButton -> {
                (getTargetController() as? OrientationListener)?.onOrientationSelected(Orientation.PORTRAIT)
            }
        }
        getRouter().popController(this)
    }

    private fun onCancelClicked(v: View) {
        getRouter().popController(this)
    }

    private fun onCloseClicked(v: View) {
        getRouter().popController(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = OrientationBinding.inflate(inflater, container, false)

        when (selectedType) {
            Orientation.LANDSCAPE -> {
                binding.radioGroup.check(R.id.albumRadioButton)
            }
            Orientation.PORTRAIT -> {
                binding.radioGroup.check(R.id.portraitRadioButton)
            }
        }

        binding.applyButton.setOnClickListener { onApplyClicked(it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }
        binding.closeButton.setOnClickListener { onCloseClicked(it) }

        radioGroup = binding.radioGroup

        return binding.root
    }

    companion object {
        enum class Orientation(val label: String) {
            LANDSCAPE("landscap"),
            PORTRAIT("portrait");
        }
    }

}
