/*
 * A Conductor controller for choosing the date and time of one end of an interval, optionally
 * bounded by minimum and maximum millis. The first constructor copies every value into the args
 * Bundle so the Bundle constructor can rebuild the same state. onCreateView binds both pickers,
 * whose listeners write straight into the shared Calendar dateTime, and tapping the text switches
 * which picker is shown. Confirm sends dateTime's millis to the activity's navigation state and to
 * the target controller, then pops the dialog.
 */
package app.dialogs

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TimePicker
import androidx.transition.TransitionManager
import androidx.transition.Fade
import app.ui2.AppModule
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller
import common.setVisible
import java.util.Calendar
import app.util.TimeFormatter
import databinding.DateTimePickerBinding

/**
 * T requires the target to be a Controller that implements DateTimeListener; only the first
 * constructor sees T, so after rebuilding from args the target is reached through a safe cast.
 */
class DateTimePickerDialog<T> : Controller where T : Controller, T : DateTimePickerDialog.DateTimeListener {


    /**
     * Carries the same flag and millis as onDateTimeChanged and is dispatched before the listener
     * is called.
     */
    data class OnDateTimeChangedEvent(val isFrom: Boolean, val dateTime: Long) : AppModule

    interface DateTimeListener {
        fun onDateTimeChanged(isFrom: Boolean, dateTime: Long)
    }

    /**
     * Assigned only in onCreateView, so every click and picker handler depends on the view having
     * been created.
     */
    private lateinit var binding: DateTimePickerBinding

    private var isFrom: Boolean = false
    /**
     * Holds the Calendar passed to the constructor; the picker handlers change its fields in
     * place, and its zone decides how the text and date picker are shown.
     */
    private lateinit var dateTime: Calendar
    private var minTime: Long? = null
    private var maxTime: Long? = null

    private var showingTime = true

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
        // Writing the fields to args lets Conductor recreate this controller with the Bundle
        // constructor; absent bounds are simply not written.
        getArgs().putSerializable(".date_time", dateTime)
        getArgs().putBoolean(".is_from", isFrom)
        minTime?.let { getArgs().putLong(".min_time", it) }
        maxTime?.let { getArgs().putLong(".max_time", it) }
        setTargetController(listener)
    }

    constructor(
        args: Bundle
    ) : super(args) {
        this.dateTime = args.getSerializable(".date_time") as Calendar
        this.isFrom = args.getBoolean(".is_from")
        // -1L is the default for a missing key and is mapped back to null, so a side with no bound
        // is still unbounded after recreation.
        this.minTime = args.getLong(".min_time", -1L)
        if (minTime == -1L) {
            minTime = null
        }
        this.maxTime = args.getLong(".max_time", -1L)
        if (maxTime == -1L) {
            maxTime = null
        }
    }

    private fun onToggleClicked(v: View) {
        showingTime = !showingTime
        // Each Fade targets one picker and starts before that picker's visibility changes, so the
        // change fades over 300 ms inside sceneRoot.
        val timePickerTransition = Fade()
        timePickerTransition.setDuration(300L)
        timePickerTransition.addTarget(R.id.timePicker)
        TransitionManager.beginDelayedTransition(binding.sceneRoot, timePickerTransition)
        // The two pickers get opposite flags: with showingTime true, the time picker is passed
        // false and the date picker true.
        setVisible(!showingTime, binding.timePicker)

        val datePickerTransition = Fade()
        datePickerTransition.setDuration(300L)
        datePickerTransition.addTarget(R.id.datePicker)
        TransitionManager.beginDelayedTransition(binding.sceneRoot, datePickerTransition)
        setVisible(showingTime, binding.datePicker)

        if (showingTime) {
            binding.dateTimeText.text = TimeFormatter.formatDateTime(
                binding.root.context,
                dateTime.timeInMillis,
                dateTime.timeZone
            )
        } else {
            binding.dateTimeText.text =
                TimeFormatter.formatDate(
                    binding.root.context,
                    dateTime.timeInMillis,
                    dateTime.timeZone
                )
        }
    }

    private fun onConfirmClicked(v: View) {
        var screenEvents = getActivity()
        // The event goes to navigationState only when the host activity is MainActivity; the
        // target is called either way if it implements DateTimeListener.
        if (screenEvents is MainActivity) {
            screenEvents.navigationState
                ?.dispatch(OnDateTimeChangedEvent(isFrom, dateTime.timeInMillis))
        }
        (getTargetController() as? DateTimeListener)?.onDateTimeChanged(isFrom, dateTime.timeInMillis)
        getRouter().popController(this)
    }

    private fun onCancelClicked(v: View) {
        getRouter().popController(this)
    }

    private fun onCloseClicked(v: View) {
        getRouter().popController(this)
    }

    private fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
        var fromTimeInvalid = false
        // minTime's fields are read in the device's default zone and compared with dateTime's
        // fields in dateTime's own zone.
        minTime?.let {
            val minimumTime = Calendar.getInstance()
            minimumTime.timeInMillis = it
            val minimumHourOfDay = minimumTime.get(Calendar.HOUR_OF_DAY)
            val minimumMinute = minimumTime.get(Calendar.MINUTE)

            val minimumDayOfMonth = minimumTime.get(Calendar.DAY_OF_MONTH)
            val currentDayOfMonth = dateTime.get(Calendar.DAY_OF_MONTH)

            // Clamping applies when year, month and day of month all match.
            if (minimumDayOfMonth == currentDayOfMonth &&
                minimumTime.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH) &&
                minimumTime.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR)
            ) {
                // Hour and minute are checked against the minimum.
                if (hourOfDay < minimumHourOfDay ||
                    (hourOfDay == minimumHourOfDay && minute < minimumMinute)
                ) {
                    // Example: with minTime on the chosen day at 14:30, picking 14:10 resets the
                    // picker to 14:30 and leaves dateTime unchanged, while 15:05 is kept.
                    binding.timePicker.hour = minimumHourOfDay
                    binding.timePicker.minute = minimumMinute
                    fromTimeInvalid = true
                }
            }
        }

        if (!fromTimeInvalid) {
            dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
            dateTime.set(Calendar.MINUTE, minute)
            // Seconds become 0 for an interval start and 59 for its end, so an end time covers the
            // whole chosen minute.
            val second = if (isFrom) 0 else 59
            dateTime.set(Calendar.SECOND, second)
        }
    }


    /**
     * Only year, month and day change, so the chosen hour and minute survive; the month is
     * zero-based as Calendar expects, and minTime is not checked again here.
     */
    private fun onDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        dateTime[Calendar.YEAR] = year
        dateTime[Calendar.MONTH] = month
        dateTime[Calendar.DAY_OF_MONTH] = dayOfMonth
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = DateTimePickerBinding.inflate(inflater, container, false)
        binding.dateTimeText.text =
            TimeFormatter.formatDateTime(
                binding.root.context,
                dateTime.timeInMillis,
                dateTime.timeZone
            )

        binding.confirmButton.setOnClickListener { onConfirmClicked(it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }
        binding.closeButton.setOnClickListener { onCloseClicked(it) }

        // The date picker's range uses the same bounds, while only onTimeChanged enforces minTime
        // down to the minute.
        maxTime?.let {
            binding.datePicker.maxDate = it
        }

        minTime?.let {
            binding.datePicker.minDate = it
        }

        val resourceLabel = if (isFrom) {
            getResources()!!.getString(R.string.start_of_interval)
        } else {
            getResources()!!.getString(R.string.end_of_interval)
        }
        binding.titleText.text = resourceLabel

        binding.timePicker.hour = dateTime[Calendar.HOUR_OF_DAY]
        binding.timePicker.minute = dateTime[Calendar.MINUTE]
        binding.timePicker.setIs24HourView(DateFormat.is24HourFormat(binding.root.context))
        binding.timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            onTimeChanged(view, hourOfDay, minute)
        }

        // Shift by the difference between the device and the selected time zone
        val offset =
            Calendar.getInstance().timeZone.rawOffset - dateTime.timeZone.rawOffset
        // Example: with the device at UTC+3 and dateTime in UTC the offset is 3 h, so 23:00 UTC on
        // the 1st becomes 20:00 UTC, which the device shows as the 1st, the same day as in
        // dateTime's zone; rawOffset ignores daylight saving.
        binding.datePicker.date = dateTime.timeInMillis - offset

        binding.datePicker.setOnDateChangeListener { view, year, month, dayOfMonth ->
            onDateChanged(
                view,
                year,
                month,
                dayOfMonth
            )
        }
        binding.dateTimeText.setOnClickListener { onToggleClicked(it) }

        return binding.root
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
    }

    companion object
}
