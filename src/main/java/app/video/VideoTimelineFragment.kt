/*
 * Lets the user choose a camera and a start/end range in the server's time zone, then asks the
 * presenter to play that clip. setServerTime seeds the range to the server's current day. The
 * pickers report back through onDateTimeSelected and onTimeSelected, which rewrite startTime and
 * endTime through the update*Label methods. onApplyClick sends playClip, and the presenter answers
 * through showTimeline or hideProgress. serverTime must be set before any label update, picker or
 * apply, because those methods dereference it with !!.
 */
package app.video

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.BaseViewStateFragment
import br.rastreasul.rastreasul.R
import app.model.UnitModel
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import app.camera.Camera
import java.util.Calendar
import app.util.TimeFormatter
import common.hide
import common.show
import databinding.TimelineBinding
import kotlin.math.min

class VideoTimelineFragment(unit: UnitModel?) :
    BaseViewStateFragment<VideoTimelineView, VideoTimelineContract, TimelineState>(),
    VideoTimelineView,
    DateTimePickerDialog.DateTimeListener,
    DateTimeDialog.DateTimeListener,
    RadioChoiceDialog.ChoiceListener {

    companion object

    private lateinit var binding: TimelineBinding

    /**
     * The unit's enabled cameras feed the camera choice. Apply, the camera click and showTimeline
     * all require the unit to be non-null.
     */
    private val unit: UnitModel?

    private var startTime: Long? = null
    /**
     * Range bounds in epoch milliseconds. They stay null until setServerTime or a picker fills
     * them.
     */
    private var endTime: Long? = null

    /**
     * Shared calendar handed to every picker. It is reset from startTime or endTime before a
     * picker opens, and setServerTime switches its zone to the server's.
     */
    private var dateAndTime = Calendar.getInstance()

    /**
     * Date text of the last playback time. showTimeline appends it after the camera name in its
     * label.
     */
    private var intervalText = ""

    private var serverTime: ServerTime? = null

    /**
     * Current camera choice. The picker callback sets it, or updateCameraSubtitle defaults it to
     * the first enabled camera.
     */
    private var cameraId: Int? = null
    private var cameraName: String? = null

    private var isFirstLoad = true

    init {
        // Stores the unit in args so the Bundle constructor can rebuild the fragment. This runs
        // for both constructors, because the secondary one delegates here.
        args.putParcelable("unit", unit)

        this.unit = unit
    }

    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    /**
     * Any visibility change, shown or hidden, clears both bounds, so a later setServerTime reseeds
     * them.
     */
    override fun onVisibilityChanged(visible: Boolean) {

        startTime = null
        endTime = null
        presenter.showEmpty()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = TimelineBinding.inflate(inflater, container, false)
        // The interval label opens the time picker, whose result reaches onTimeSelected. The start
        // views open the start date picker, and the end views open the end date picker.
        binding.intervalLabel.setOnClickListener { this.onStartClick(it) }
        binding.startTimeView.setOnClickListener { this.onStartTimeClick(it) }
        binding.startText.setOnClickListener { this.onStartDateClick(it) }
        binding.endText.setOnClickListener { this.onEndTimeClick(it) }
        binding.endDateView.setOnClickListener { this.onEndDateClick(it) }
        binding.applyButton.setOnClickListener { this.onApplyClick(it) }
        binding.cameraTitle.setOnClickListener { this.onCameraClick(it) }

        setTimelineVisible(true)
        // Resolves the initial camera from the unit's enabled cameras.
        updateCameraSubtitle(useCameraName = false, root = binding.root)

        return binding.root
    }

    override fun createPresenter(): VideoTimelineContract {
        return services.videoTimelinePresenter()
    }

    override fun createViewState(): TimelineState {
        return TimelineState()
    }

    override fun onOptionSelected(id: Int, cameraName: String) {

        cameraId = id
        this.cameraName = cameraName
        view?.let { updateCameraSubtitle(useCameraName = true, root = it) }

    }

    /**
     * The chosen time is kept as is. If a new start falls after the end, the end moves to that
     * same instant. For example, end 10:00 with a new start of 12:00 gives a range of 12:00 to
     * 12:00.
     */
    override fun onDateTimeSelected(isStart: Boolean, time: Long) {
        if (isStart) {

            updateStartLabel(time, true)
            if (endTime != null && endTime!! < time) {
                updateEndLabel(time, true)
            }

        } else {
            updateEndLabel(time, true)
        }
    }

    override fun onTimeSelected(time: Long) {
        setPlaybackTime(time)
    }

    override fun reload() {
        presenter.showEmpty()
    }

    fun onRetry() {
        presenter.showNoVideo()
    }

    /**
     * Failure path after onApplyClick: it stops the progress, re-enables apply and shows the load
     * error.
     */
    override fun hideProgress() {
        setPlaybackActive(false)
        setTimelineVisible(true)
        showMessage(resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    /**
     * Only toggles the apply button, dimming it to half alpha when disabled.
     */
    override fun setTimelineVisible(available: Boolean) {
        if (view == null) return

        binding.applyButton.isEnabled = available
        binding.applyButton.alpha = if (available) 1f else 0.5f

    }

    override fun setNetworkAvailable(available: Boolean) {
        if (activity == null) return

        // Only reacts when the network becomes available. Apply stays disabled while the unit has
        // no enabled camera, and the camera choice is then resolved again.
        if (available) {
            val enabled = unit?.cameraGroup?.cameras?.filter { it.enabled }
            val isEmpty = enabled.isNullOrEmpty()
            setTimelineVisible(!isEmpty)

            if (view == null) return

            binding.progressFrame.visibility = if (isEmpty) View.VISIBLE else View.GONE
            binding.progress.visibility = if (isEmpty) View.GONE else View.VISIBLE

            updateCameraSubtitle(useCameraName = false, root = binding.root)
        }
    }

    /**
     * Seeds only the bounds that are still null, so a range the user already chose survives later
     * calls. Start is set before setPlaybackTime because that call moves only bounds that already
     * exist. For example, server time 14:30 gives 00:00 to 23:59:59.999 of that day.
     */
    override fun setServerTime(time: ServerTime) {
        serverTime = time
        dateAndTime.timeZone = time.timeZone
        if (startTime == null) {
            updateStartLabel(serverTime!!.timeInMs, false)

            setPlaybackTime(serverTime!!.timeInMs)
        }
        if (endTime == null) updateEndLabel(serverTime!!.timeInMs, false)
    }

    override fun setPlaybackActive(active: Boolean) {
        if (view == null) return

        if (active) {
            binding.progressFrame.show()
        } else {
            binding.progressFrame.hide()
        }
    }

    /**
     * Success path after onApplyClick. The clip label is the camera name, a comma, then
     * intervalText.
     */
    override fun showTimeline(videoTimeline: VideoTimelineDomain) {
        setPlaybackActive(false)
        setTimelineVisible(true)
        presenter.showVideoDetails(videoTimeline, unit!!.id, cameraId!!, "$cameraName, $intervalText")
    }

    /**
     * Throws if called before setServerTime. Both bounds are then moved onto the day of the given
     * time.
     */
    fun setPlaybackTime(time: Long) {
        val st = serverTime

        val cal = Calendar.getInstance(st!!.timeZone).apply {
            timeInMillis = time
        }

        activity?.let { intervalText = TimeFormatter.formatDate(it, cal.timeInMillis, st.timeZone) }

        if (view == null) return

        binding.intervalLabel.text = TimeFormatter.formatDateTime(view?.context!!, cal.timeInMillis, st.timeZone)

        // Move the selected start and end onto the newly chosen day
        if (startTime != null) {

            // Only YEAR and DAY_OF_YEAR change, so the hour is kept. For example, 08:00 on
            // day 40 becomes 08:00 on day 45 when day 45 is chosen.
            val startField = Calendar.getInstance(st.timeZone).apply {
                timeInMillis = startTime!!

                set(Calendar.YEAR, cal.get(Calendar.YEAR))
                set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR))
            }

            updateStartLabel(startField.timeInMillis, true)
        }

        // The end gets the same move, so both bounds land on the chosen date. A range that spanned
        // two days therefore keeps only its times of day.
        if (endTime != null) {

            val endField = Calendar.getInstance(st.timeZone).apply {
                timeInMillis = endTime!!

                set(Calendar.YEAR, cal.get(Calendar.YEAR))
                set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR))
            }

            updateEndLabel(endField.timeInMillis, true)
        }
    }

    private fun onStartClick(v: View) = pickStartTime()

    private fun onStartTimeClick(v: View) = pickStartDate()

    private fun onStartDateClick(v: View) = pickStartDate()

    private fun onEndTimeClick(v: View) = pickEndDate()

    private fun onEndDateClick(v: View) = pickEndDate()

    /**
     * Apply stays disabled until showTimeline or hideProgress answers. The stop time is capped at
     * server now: an end of 23:59:59.999 with the server at 14:30 sends 14:30. Throws if the unit,
     * a bound, serverTime or cameraId is null.
     */
    private fun onApplyClick(v: View) {
        setTimelineVisible(false)
        setPlaybackActive(true)
        val stopTime = min(endTime!!, serverTime!!.timeInMs)

        presenter.playClip(unit!!, startTime!!, stopTime, cameraId!!)
    }

    /**
     * Requires the camera group and a chosen camera. The choice comes back through
     * onOptionSelected.
     */
    private fun onCameraClick(v: View) = presenter.showCameraPicker(unit!!.cameraGroup!!, cameraId!!, this)

    /**
     * Does nothing until the bound exists. Otherwise it loads the bound into dateAndTime so the
     * picker opens on it.
     */
    private fun pickStartTime() {
        if (startTime != null) {
            dateAndTime.timeInMillis = startTime!!
            showStartPicker()
        }
    }

    private fun pickStartDate() {
        if (startTime != null) {
            dateAndTime.timeInMillis = startTime!!
            showDatePicker(true)
        }


    }

    private fun pickEndDate() {
        if (endTime != null) {
            dateAndTime.timeInMillis = endTime!!
            showDatePicker(false)
        }

    }

    private fun showStartPicker() {
        val st = serverTime!!
        // Offset between the device and the server time zones
        val diff = Calendar.getInstance().timeZone.rawOffset - st.timeZone.rawOffset
        // Example: a device at UTC+0 and a server at UTC-3 give diff = 0 - (-10,800,000) =
        // 10,800,000 ms, so the cap is three hours before server now. rawOffset leaves daylight
        // saving out.
        val maxTime = st.timeInMs - diff


        presenter.showTimePicker(dateAndTime, maxTime, this)
    }

    private fun showDatePicker(isStart: Boolean) {
        val st = serverTime!!
        // Offset between the device and the server time zones
        val diff = Calendar.getInstance().timeZone.rawOffset - st.timeZone.rawOffset

        var minTime: Long? = null
        var maxTime: Long? = null

        // A start picker gets only a maximum, and only once an end exists. An end picker gets the
        // start as its minimum and server now as its maximum, but only once a start exists.
        if (isStart) {
            if (endTime == null) {
                minTime = null
                maxTime = null
            } else {
                minTime = null
                maxTime = st.timeInMs - diff
            }

        } else {
            if (startTime == null) {
                minTime = null
                maxTime = null
            } else {
                minTime = startTime!! - diff
                maxTime = st.timeInMs - diff
            }
        }

        presenter.showDateRangePicker(dateAndTime, isStart, minTime, maxTime, this)
    }

    /**
     * When useCameraName is false, the choice is resolved again. No enabled camera clears it. A
     * cameraId that is not among the enabled cameras falls back to the first enabled one. A
     * matching id keeps its camera, with the name refreshed through formatCameraTitle.
     */
    private fun updateCameraSubtitle(useCameraName: Boolean, root: View) {
        if (useCameraName) {
            binding.cameraTitle.subtitle = formatCameraTitle(cameraName)
        } else {
            val enabled = unit?.cameraGroup?.cameras?.filter { it.enabled }

            if (enabled.isNullOrEmpty()) {
                cameraId = null
                cameraName = null
                binding.cameraTitle.subtitle = ""
            } else {

                var selected: Camera? = enabled.find { it.id == cameraId }
                if (selected == null) {
                    cameraId = enabled.first().id
                    cameraName = enabled.first().name
                    binding.cameraTitle.subtitle = formatCameraTitle(cameraName)
                } else {
                    selected = enabled.find { it.id == cameraId }

                    val title = formatCameraTitle(selected?.name)
                    // The stored name is updated only when the resolved title differs from it.
                    if (cameraName != title) {
                        cameraName = title
                    }
                    binding.cameraTitle.subtitle = title
                }
            }
        }
    }

    // Falls back to a generic camera label followed by the camera id
    private fun formatCameraTitle(title: String?): String? {
        var camTitle = title
        // A blank name is treated the same as a null one.
        if (camTitle == null || camTitle.isBlank()) {
            val context = this.activity
            camTitle = context?.getString(R.string.cam) + " " + cameraId.toString()
        }
        return camTitle
    }

    /**
     * With keepTime false, the start snaps to 00:00:00.000 of that day in the server zone, so
     * 14:30 becomes 00:00. startTime is stored even when no view exists, and only the label update
     * waits for a view.
     */
    fun updateStartLabel(time: Long, keepTime: Boolean) {
        val st = serverTime!!
        val startField = Calendar.getInstance(st.timeZone).apply {
            timeInMillis = time

            if (!keepTime) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        startTime = startField.timeInMillis
        if (view == null) return

        binding.startText.text = "  |  " + TimeFormatter.formatDateTime(view?.context!!, startTime!!, st.timeZone)
    }

    /**
     * With keepTime false, the end snaps to 23:59:59.999 of the same server-zone day.
     */
    fun updateEndLabel(time: Long, keepTime: Boolean) {
        val st = serverTime!!
        val endField = Calendar.getInstance(st.timeZone).apply {
            timeInMillis = time

            if (!keepTime) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
        }

        endTime = endField.timeInMillis
        if (view == null) return

        binding.endText.text = "  |  " + TimeFormatter.formatDateTime(view?.context!!, endTime!!, st.timeZone)
    }
}
