/*
 * Lets the user pick a date in a Conductor controller and hands the result back to the controller
 * that opened it. The first constructor stores the start Calendar and the optional limit in fields
 * and in args, so the Bundle constructor can rebuild the same state when the controller is
 * recreated. onCreateView wires the buttons and pickers. Calendar changes write year, month and
 * day into the shared Calendar, and confirm sends its millis to the target's DateTimeListener
 * before popping.
 */
package app.video

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import databinding.DateTimePickerBinding
import app.utils.ViewUtils
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import java.util.Calendar

/**
 * T must be both a Controller and a DateTimeListener, so it can be set as targetController and the
 * cast in onPositiveClick finds the callback.
 */
class DateTimeDialog<T> : Controller where T : Controller, T : DateTimeDialog.DateTimeListener {

    companion object

    /**
     * Holds the caller's Calendar instance itself, so date edits also change that object, and only
     * year, month and day are ever changed here.
     */
    private lateinit var dateTime: Calendar

    private var maxTime: Long? = null

    private var showDatePicker: Boolean = true

    private lateinit var viewBinding: DateTimePickerBinding

    constructor(dateTime: Calendar, unlimited: Long?, listener: T) {
        this.dateTime = dateTime
        args.putSerializable(".date_time", dateTime)
        targetController = listener
        maxTime = unlimited
        if (unlimited != null) {
            // The limit is written only when it is non-null, so the Bundle constructor can use the
            // presence of the key to tell a missing limit from a zero.
            args.putLong(".max_time", unlimited)
        }
    }

    constructor(args: Bundle) : super(args) {
        dateTime = args.getSerializable(".date_time") as Calendar
        if (args.containsKey(".max_time")) {
            maxTime = args.getLong(".max_time")
        }
    }

    private fun onPositiveClick(v: View) {
        // If the target is gone or lacks the listener, nothing is reported but the dialog still
        // closes.
        val listener = targetController as? DateTimeListener
        listener?.onTimeSelected(dateTime.timeInMillis)
        router.popController(this)
    }

    private fun onNegativeClick(v: View) {
        router.popController(this)
    }

    private fun onNeutralClick(v: View) {
        router.popController(this)
    }

    private fun ignoreTimeChange(view: TimePicker, hour: Int, minute: Int) {}

    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        dateTime.set(Calendar.YEAR, year)
        dateTime.set(Calendar.MONTH, month)
        dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        viewBinding = DateTimePickerBinding.inflate(inflater, container, false)
        ViewUtils.hide(viewBinding.switchButton)
        viewBinding.confirmButton.setOnClickListener(::onPositiveClick)
        viewBinding.cancelButton.setOnClickListener(::onNegativeClick)
        viewBinding.closeButton.setOnClickListener(::onNeutralClick)
        maxTime?.also { viewBinding.datePicker.maxDate = it }

        // Throws if activity is null at this point.
        viewBinding.titleText.text = activity!!.getString(R.string.date)

        viewBinding.timePicker.hour = dateTime.get(Calendar.HOUR_OF_DAY)
        viewBinding.timePicker.minute = dateTime.get(Calendar.MINUTE)
        viewBinding.timePicker.setIs24HourView(DateFormat.is24HourFormat(viewBinding.root.context))
        viewBinding.timePicker.setOnTimeChangedListener { view: TimePicker, hour: Int, minute: Int ->
            ignoreTimeChange(view, hour, minute)
        }
        // Shift the shown date by the difference between the device and the dialog time zones
        val offset = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        viewBinding.datePicker.date = dateTime.timeInMillis - offset
        viewBinding.datePicker.setOnDateChangeListener { view, year, month, day -> onDateChanged(view, year, month, day) }
        ViewUtils.setVisible(showDatePicker.not(), viewBinding.timePicker)
        ViewUtils.setVisible(showDatePicker, viewBinding.datePicker)
        return viewBinding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    interface DateTimeListener {
        fun onTimeSelected(time: Long)
    }
}
