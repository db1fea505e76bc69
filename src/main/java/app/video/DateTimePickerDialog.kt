/*
 * Lets the user pick the start or end of an interval and reports the result as epoch milliseconds.
 * One constructor stores the calendar, the start/end flag and the optional bounds in the
 * controller's args Bundle and sets the listener as target. The other constructor rebuilds those
 * fields from that Bundle. onCreateView binds the pickers to dateTime, and the picker listeners
 * change that same Calendar in place. onConfirmClick hands its millis to the target and then pops
 * the dialog.
 */
package app.video

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import databinding.DateTimePickerBinding
import java.util.Calendar
import common.hide
import common.setVisible

/**
 * Dialog to select a date and a time. The confirmed time is passed to the
 * target controller through [DateTimeListener].
 */
class DateTimePickerDialog<T> : Controller where T : Controller, T : DateTimePickerDialog.DateTimeListener {

    companion object

    /**
     * True when picking the interval start. It selects the title, and it makes onTimeChanged set
     * the seconds to 0, while false sets them to 59.
     */
    private var isFrom = false
    private lateinit var dateTime: Calendar
    /**
     * Optional bounds in epoch millis. Both limit the calendar's range, and minTime also clamps
     * the hour in onTimeChanged.
     */
    private var minTime: Long? = null
    private var maxTime: Long? = null

    private lateinit var binding: DateTimePickerBinding

    private val timeHidden = false

    constructor(args: Bundle) : super(args) {
        isFrom = true
        dateTime = args.getSerializable(".date_time") as Calendar
        isFrom = args.getBoolean(".is_from")
        // An absent key yields -1, which is read as no bound. A stored bound of exactly -1 ms
        // would also come back as null.
        minTime = args.getLong(".min_time", -1)
        if (minTime != null && minTime == -1L) {
            minTime = null
        }
        maxTime = args.getLong(".max_time", -1)
        if (maxTime != null && maxTime == -1L) {
            maxTime = null
        }
    }

    /**
     * Creates a new instance of this controller using the provided parameters.
     */
    constructor(
        dateTime: Calendar,
        isFrom: Boolean,
        minTime: Long?,
        maxTime: Long?,
        listener: T,
    ) : super() {
        this.isFrom = isFrom
        this.dateTime = dateTime
        this.minTime = minTime
        this.maxTime = maxTime

        // Null bounds are not written, so the Bundle constructor falls back to its -1 default for
        // them.
        args.run {
            putSerializable(".date_time", dateTime)
            putBoolean(".is_from", isFrom)
            if (minTime != null) {
                putLong(".min_time", minTime)
            }
            if (maxTime != null) {
                putLong(".max_time", maxTime)
            }
        }
        // The target controller is the only way back to the caller. onConfirmClick casts it to
        // DateTimeListener and skips the callback if the cast fails.
        targetController = listener
    }

    private fun onConfirmClick(view: View) {
        val listener = targetController as? DateTimeListener
        // The first argument is the start/end flag, so the listener learns which end of the
        // interval was picked.
        listener?.onDateTimeSelected(isFrom, dateTime.timeInMillis)
        router.popController(this)
    }

    private fun onCancelClick(view: View) {
        router.popController(this)
    }

    private fun onSwitchClick(view: View) {
        router.popController(this)
    }

    /**
     * On minTime's calendar day, an hour earlier than minTime's hour snaps the picker to minTime's
     * hour and minute, and dateTime is left unchanged. Only the hour is compared, so any minute
     * within that hour is accepted.
     */
    private fun onTimeChanged(view: TimePicker?, hour: Int, minute: Int) {
        val minTime = minTime
        var changeTime = true
        if (minTime != null) {
            val min = Calendar.getInstance()
            min.timeInMillis = minTime
            val minHour = min[Calendar.HOUR_OF_DAY]
            val minMinute = min[Calendar.MINUTE]
            val sameDay = min[Calendar.YEAR] == dateTime[Calendar.YEAR] &&
                    min[Calendar.DAY_OF_YEAR] == dateTime[Calendar.DAY_OF_YEAR]
            if (sameDay && hour < minHour) {
                binding.timePicker.hour = minHour
                binding.timePicker.minute = minMinute
                changeTime = false
            }
        }
        if (changeTime) {
            dateTime[Calendar.HOUR_OF_DAY] = hour
            dateTime[Calendar.MINUTE] = minute
            // Picking 14:30 gives 14:30:00 as a start and 14:30:59 as an end, so the end covers
            // the whole minute.
            dateTime[Calendar.SECOND] = if (isFrom) 0 else 59
        }
    }

    private fun onDateChanged(view: CalendarView, year: Int, month: Int, day: Int) {
        // CalendarView reports a zero-based month, the same convention as Calendar.MONTH, so it is
        // stored unchanged.
        dateTime[Calendar.YEAR] = year
        dateTime[Calendar.MONTH] = month
        dateTime[Calendar.DAY_OF_MONTH] = day
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?)
            : View {
        binding = DateTimePickerBinding.inflate(inflater, container, false).apply {
            switchButton.hide()
            confirmButton.setOnClickListener { onConfirmClick(it) }
            cancelButton.setOnClickListener { onCancelClick(it) }
            closeButton.setOnClickListener { onSwitchClick(it) }

            maxTime?.let { datePicker.maxDate = it }
            minTime?.let { datePicker.minDate = it }

            titleText.text = resources!!.getString(
                if (isFrom) {
                    R.string.start_of_interval
                } else {
                    R.string.end_of_interval
                }
            )

            timePicker.apply {
                // The picker starts from dateTime's fields. Its 12/24-hour style follows the
                // device setting.
                hour = dateTime[Calendar.HOUR_OF_DAY]
                minute = dateTime[Calendar.MINUTE]
                setIs24HourView(DateFormat.is24HourFormat(root.context))
                setOnTimeChangedListener { view, hour, minute -> onTimeChanged(view, hour, minute) }
            }

            // The calendar shows dates in the device time zone, so shift by the zone difference
            val diff = Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
            // For example, a device at UTC-3 and a dateTime in UTC give diff = -10800000, so the
            // calendar is set three hours later. rawOffset leaves out daylight saving.
            datePicker.date = dateTime.timeInMillis - diff

            datePicker.setOnDateChangeListener { view, year, month, dayOfMonth ->
                onDateChanged(view, year, month, dayOfMonth)
            }

            // timeHidden is a constant false, so the time picker receives true and the calendar
            // receives false.
            setVisible(!timeHidden, timePicker)
            setVisible(timeHidden, datePicker)
        }

        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    interface DateTimeListener {
        fun onDateTimeSelected(result: Boolean, dateTime: Long)
    }
}
