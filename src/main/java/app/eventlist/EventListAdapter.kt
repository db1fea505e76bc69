/*
 * Feeds a RecyclerView of unit events. Each event's type picks a row layout, and one inner holder
 * class per layout binds it. The adapter owns the event list, the selectedPosition index and a
 * shared lastClickTime. Holders read events by position, flip the isSelected and isExpanded flags
 * on the event objects, and call notifyItemChanged so the next bind redraws icons, badges and
 * expansion state. Row taps go to clickListener, while taps inside a trip's nested child list go
 * to selectListener. setEvents clears all flags before a full redraw. The private format helpers
 * wrap TextFormatter and TimeFormatter with the recycler's context and fixed text styles.
 */
package app.eventlist

import android.os.SystemClock
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.support.views.PushToUpdateRecyclerView
import common.BindableViewHolder
import common.OnEventClickListener
import common.OnEventSelectListener
import app.utils.TextFormatter
import app.util.TimeFormatter
import app.utils.ViewUtils
import databinding.DateHeaderItemBinding
import databinding.EventItemBinding
import databinding.IgnitionTotalsItemBinding
import databinding.RegisteredEventItemBinding
import databinding.SpeedingItemBinding
import databinding.TotalItemBinding
import databinding.TripItemBinding
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt
import model.EventType

/**
 * The host RecyclerView is kept so the format helpers can take its context and TripHolder can
 * scroll it to the last row.
 */
class EventListAdapter(
    val recycler: PushToUpdateRecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced as a whole by setEvents. Every holder indexes this list by adapter position, so it
     * must stay equal to what the RecyclerView was last notified about.
     */
    private var events: List<UnitEvent> = mutableListOf()
    /**
     * Index of the selected parent row, or -1 when none is selected. selectItem, deselectCurrent,
     * setEvents and the click listeners of the registered, speeding and total holders all write
     * it.
     */
    var selectedPosition = -1
    /**
     * Receives the old selectedPosition whenever a registered, speeding or total row takes a tap,
     * just before selectedPosition moves to the tapped row.
     */
    var pendingPosition = -1
    /**
     * Shared throttle clock. selectItem and the listeners of the event, trip and registered rows
     * all check and set it, so a row tap also makes selectItem return early for the next 300 ms.
     */
    private var lastClickTime = 0L
    /**
     * Width of the throttle window in milliseconds. A second tap arriving sooner than this after
     * the last recorded tap is dropped.
     */
    private var clickThrottleMs = 300L


    /**
     * Receives taps on whole rows, together with the tapped view and adapter position.
     */
    var clickListener: OnEventClickListener<in UnitEvent>? = null
    /**
     * Not called here directly. TripHolder hands it to each nested child adapter, so taps on child
     * events reach this listener.
     */
    var selectListener: OnEventSelectListener<in UnitEvent>? = null

    override fun getItemCount(): Int = events.size

    /**
     * The event's raw type number doubles as the view type, and onCreateViewHolder maps it back to
     * a layout.
     */
    override fun getItemViewType(position: Int): Int = events[position].type

    /**
     * Moves the highlight to a parent row, or to one child of it, and clears the row selected
     * before. With no arguments, only the old selection is cleared and selectedPosition becomes
     * -1. Example: with row 3 selected, selectItem(5) marks row 5, clears row 3, redraws both rows
     * and stores 5.
     */
    fun selectItem(parent: Int? = null, child: Int? = null) {
        // Ignore rapid taps
        if (SystemClock.elapsedRealtime() - lastClickTime < clickThrottleMs) return

        // Selecting a child
        if (parent != null && child != null) {
            // The parent's own flag is cleared so that only the chosen child shows as selected.
            // The child index must be inside childEvents, because List.get throws when it is out
            // of range.
            val selectedEvent = events[parent]
            selectedEvent.isSelected = false
            selectedEvent.childEvents?.forEach { it?.isSelected = false }
            selectedEvent.childEvents?.get(child)?.isSelected = true
        }

        // Selecting a parent
        if (parent != null && child == null) {
            // Selecting the parent itself also clears any child highlight left over from an
            // earlier child selection.
            val selectedEvent = events[parent]
            selectedEvent.isSelected = true
            selectedEvent.childEvents?.forEach { it?.isSelected = false }
        }

        // Deselect previous one if switching
        if (selectedPosition != -1 && (parent == null || selectedPosition != parent)) {
            // Runs only when the selection moves to another row or is cleared. Reselecting the
            // same parent keeps the flags just set above.
            val prev = events[selectedPosition]
            prev.isSelected = false
            prev.childEvents?.forEach { it?.isSelected = false }
        }

        // Refresh UI for affected rows
        if (parent != null) notifyItemChanged(parent)
        // Redraws the previously selected row so that its cleared flags become visible.
        notifyItemChanged(selectedPosition)

        // Update tracked position
        selectedPosition = parent ?: -1
        // Set only when the selection went through. A throttled call returns before this line and
        // leaves the clock unchanged.
        lastClickTime = SystemClock.elapsedRealtime()
    }

    /**
     * Resets the flags on every event and every child but sends no notification, so the caller
     * must redraw. setEvents does this with notifyDataSetChanged.
     */
    fun clearExpansionAndSelection() {
        events.forEach {
            it.isSelected = false
            it.isExpanded = false
            it.childEvents?.forEach { c -> c?.isSelected = false }
        }
    }

    /**
     * Redraws the old row and drops the index, but leaves the isSelected flags untouched. Holders
     * that draw from isSelected keep their look until those flags change.
     */
    fun deselectCurrent() {
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
    }

    /**
     * The old selected row is notified while it still indexes the old list. The new list's objects
     * then have their selection and expansion flags cleared in place, which changes the caller's
     * events, before the full redraw.
     */
    fun setEvents(events: List<UnitEvent>) {
        notifyItemChanged(selectedPosition)
        selectedPosition = -1
        this.events = events
        clearExpansionAndSelection()
        notifyDataSetChanged()
    }


    /**
     * Only BindableViewHolder instances are bound, and only for events whose isVisible is true. A
     * hidden row keeps whatever its reused views last showed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BindableViewHolder<*>) {
            @Suppress("UNCHECKED_CAST")
            val event = events[position]
            if (event.isVisible)
                (holder as BindableViewHolder<UnitEvent>).bind(events[position], position)
        }
    }

    /**
     * Branches are tested in order and the first match wins. Any type at or below TOTAL's id gets
     * TotalHolder. REGISTERED_EVENT and TOTAL_REGISTERED_EVENT share one layout, and every other
     * type falls through to EventHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType <= EventType.TOTAL.id -> {
                val binding = TotalItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                TotalHolder(binding)
            }
            viewType == EventType.SPEEDING.id -> {
                val binding = SpeedingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SpeedingHolder(binding)
            }
            viewType == EventType.TRIP.id -> {
                val binding = TripItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                TripHolder(binding)
            }
            viewType == EventType.TOTAL_IGNITION.id -> {
                val binding = IgnitionTotalsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                IgnitionTotalsHolder(binding)
            }
            viewType == EventType.REGISTERED_EVENT.id -> {
                val binding = RegisteredEventItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                RegisteredEventHolder(binding)
            }
            viewType == EventType.TOTAL_REGISTERED_EVENT.id -> {
                val binding = RegisteredEventItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                RegisteredEventHolder(binding)
            }
            viewType == EventType.EVENT_DIVIDER.id -> {
                val binding = DateHeaderItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DateHeaderHolder(binding)
            }
            else -> {
                val binding = EventItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EventHolder(binding)
            }

        }
    }

    /**
     * Callers pass durations in milliseconds, turning their seconds fields into milliseconds by
     * multiplying by 1000. maxValue goes through to TextFormatter unchanged; its default of
     * 86400000 ms is one day.
     */
    private fun formatDuration(
        duration: Long,
        maxValue: Long = 86400000L,
        primaryStyle: Int = R.style.Subheading2OnPrimary,
        secondaryStyle: Int = R.style.Caption2OnPrimary
    ): Spanned {
        return TextFormatter.formatDuration(
            recycler.context, duration, primaryStyle, secondaryStyle, maxValue
        )
    }

    /**
     * Styles text with the default subheading and caption styles. Rows use it for times.
     */
    private fun formatText(text: String): Spanned {
        return TextFormatter.formatText(
            recycler.context, text, R.style.Subheading2Default, R.style.Caption2Default
        )
    }

    /**
     * Same styles as formatText, but goes through TextFormatter.formatSecondaryText. Rows use it
     * for values followed by a unit, such as distances and speeds.
     */
    private fun formatSecondaryText(
        text: String
    ): Spanned {
        return TextFormatter.formatSecondaryText(
            recycler.context, text, R.style.Subheading2Default, R.style.Caption2Default
        )
    }

    /**
     * Needs both from and serverTime to be non-null, or the !! throws. Callers check only from
     * before calling.
     */
    private fun formatEventTimestamp(event: UnitEvent): String {
        return TimeFormatter.formatTime(recycler.context, event.from!!.timeMs, event.serverTime!!.timeZone)
    }

    /**
     * Binds the generic event row: an icon, start time, address, duration, and extra fields for
     * theft, fueling, parking and ignition events. The branches in bind run in sequence, so a
     * later branch can overwrite visibility that an earlier one set.
     */
    inner class EventHolder(
        private val binding: EventItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        private var event: UnitEvent? = null

        val rootView: View
            get() = binding.root

        /**
         * A divider is hidden next to any neighbour whose type is -1. At position 0 the above
         * divider is left as it was. On the last row the below divider is hidden, because there is
         * no next event.
         */
        private fun updateDividers(position: Int) {
            if (position > 0) {
                val previousEvent = events[position - 1].type
                if (previousEvent == -1) ViewUtils.setInvisible(binding.aboveDivider)
                else ViewUtils.show(binding.aboveDivider)
            }
            // True for every valid position. When position is the last index, nextEvent is null,
            // which takes the hidden branch.
            if (events.size >= position + 1) {
                val nextEvent = if (events.size != position + 1) events[position + 1].type else null
                if (nextEvent == null || nextEvent == -1) {
                    ViewUtils.setInvisible(binding.belowDivider)
                } else {
                    ViewUtils.show(binding.belowDivider)
                }
            }
        }

        /**
         * Reads isSelected from the list entry rather than the argument. EventType.fromType and
         * EventStyles must both give a result for the type, or the !! throws.
         */
        private fun updateIcon(position: Int, event: UnitEvent) {
            if (events[position].isSelected) {
                binding.eventIcon.setImageResource(
                    EventType.fromType(event.type)?.let { EventStyles.selectedIcon(it) }!!)
            } else {
                binding.eventIcon.setImageResource(
                    EventType.fromType(event.type)?.let { EventStyles.icon(it) }!!)
            }
        }

        /**
         * A tap inside the throttle window is not delivered but still resets lastClickTime, so
         * repeated fast tapping keeps being dropped. The position is read at tap time, not at bind
         * time.
         */
        private fun bindClick(event: UnitEvent) {
            itemView.setOnClickListener {
                if (SystemClock.elapsedRealtime() - lastClickTime >= clickThrottleMs) {
                    clickListener?.onItemClick(event, it, adapterPosition)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        /**
         * Text and optional views are reset first because holders are reused. Each type-specific
         * block below then shows only what that type needs.
         */
        override fun bind(event: UnitEvent, position: Int) {
            updateIcon(position, event)
            updateDividers(position)
            bindClick(event)

            binding.addressTextView.text = ""
            ViewUtils.hide(binding.ignitionTextView)
            ViewUtils.hide(binding.durationTextView)
            this.event = event

            if (event.from != null) {
                val timestamp = formatEventTimestamp(event)

                // The && binds tighter than ||. Theft and ignition events always show timeDiff,
                // and fueling shows it only when timeDiff is non-zero. timeDiff is in seconds, so
                // it is multiplied by 1000. The default timestamp is still computed first, so
                // serverTime must be non-null.
                val timetext = if (EventType.fromType(event.type) == EventType.THEFT || EventType.fromType(event.type) == EventType.FUELING && event.timeDiff != 0L || EventType.fromType(event.type) == EventType.IGNITION) {
                    TimeFormatter.formatTime(
                        itemView.context, event.timeDiff*1000, event.serverTime!!.timeZone)
                } else {
                    timestamp
                }

                binding.startTimeTextView.text = formatText(timetext)

                // A zero diffTime together with a zero start time means there is no time to show,
                // so the label is blanked.
                if (event.diffTime == 0L && event.from!!.timeMs == 0L) {
                    binding.startTimeTextView.text = ""
                }

                // Theft and fueling events with latDiff and lonDiff use that pair. Everything else
                // uses latitude and longitude. A pair of exactly 0.0 shows the no-data string
                // instead of looking up an address.
                if ((event.latitude != null && event.longitude != null) || (event.latDiff != null && event.lonDiff != null)) {
                    if ((EventType.fromType(event.type) == EventType.THEFT || EventType.fromType((event.type)) == EventType.FUELING) && (event.latDiff != null && event.lonDiff != null)) {
                        if ((event.latDiff == 0.0) && (event.lonDiff == 0.0))  binding.addressTextView.text = itemView.context.getString(R.string.no_data)
                        else binding.addressTextView.showAddress(event.latDiff!!, event.lonDiff!!, false)
                    } else {
                        if ((event.latitude == 0.0) && (event.longitude == 0.0)) binding.addressTextView.text = itemView.context.getString(R.string.no_data)
                        else binding.addressTextView.showAddress(event.latitude!!, event.longitude!!, false)
                    }
                } else {
                    binding.addressTextView.text = ""
                }

            }

            // Rewrites formattedValue as a formatted number plus its unit. For example, "12.5 L"
            // becomes formatNumber(12.5) followed by "L". "40" parses as Int 40, and the missing
            // second token gives an empty unit.
            if ((EventType.fromType(event.type) == EventType.THEFT) || (EventType.fromType(event.type) == EventType.FUELING)) {
                var currentValue = event.formattedValue
                try {
                    val values: List<String> = event.formattedValue!!.split(" ")
                    val parsedValue = values[0].toFloatOrNull()

                    // An integer parse is tried first so whole numbers stay Int. If the first
                    // token is not numeric, the cast of null fails, the outer catch runs, and
                    // currentValue keeps the raw string.
                    val formattedParsedValue = (values[0].toIntOrNull() ?: parsedValue) as Number
                    val formattedUnitValue = try {
                        values[1]
                    } catch (e: Exception) {
                        ""
                    }
                    currentValue = "${ViewUtils.formatNumber(formattedParsedValue)} $formattedUnitValue"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                ViewUtils.show(binding.volumeTextView)
                if (event.formattedValue != null) {
                    binding.volumeTextView.text = formatSecondaryText(currentValue ?: "")
                }
            }

            // Theft and fueling rows show a volume instead of a duration. Every other type shows
            // diffTime, converted from seconds to milliseconds, when it is non-zero.
            if ((EventType.fromType(event.type) == EventType.THEFT) || (EventType.fromType((event.type)) == EventType.FUELING)) {
                // Do nothing
            } else {
                if (event.diffTime != 0L) {
                    ViewUtils.show(binding.durationTextView)
                    binding.durationTextView.text = TextFormatter.formatDuration(
                        itemView.context, event.diffTime * 1000, R.style.Subheading2Default, R.style.Caption2Default,
                        86400000L
                    )
                }
                else {
                    ViewUtils.hide(binding.durationTextView)
                }
            }

            // Parking visibility overrides the generic duration step above. startedThisDay is
            // nullable, and only an explicit false takes the earlier-day branch. A missing or 0.0
            // start latitude replaces the address with the no-data string.
            if (EventType.fromType((event.type)) == EventType.PARKING) {
                //parking started on an earlier day
                if (event.startedThisDay==false) {
                    ViewUtils.show(binding.durationTextView)
                    ViewUtils.hide(binding.startTimeTextView)
                    if ((event.from?.latitude==null)||(event.from?.latitude==0.0)) {
                        binding.addressTextView.text = itemView.context.getString(R.string.no_data)
                        ViewUtils.hide(binding.startTimeTextView)
                        ViewUtils.hide(binding.durationTextView)
                    }
                }
                else{
                    if (event.diffTime != 0L) {
                        ViewUtils.show(binding.durationTextView)
                    }
                    else {
                        ViewUtils.hide(binding.durationTextView)
                    }
                    ViewUtils.show(binding.startTimeTextView)
                    if ((event.from?.latitude==null)||(event.from?.latitude==0.0)) {
                        binding.addressTextView.text = itemView.context.getString(R.string.no_data)
                    }
                }

                // These two flags are checked after both startedThisDay branches, so they hide
                // their views whatever those branches chose.
                if (event.noTripsFurther) ViewUtils.hide(binding.durationTextView)
                if (event.firstAfterNothing) {
                    ViewUtils.hide(binding.startTimeTextView)
                    ViewUtils.hide(binding.durationTextView)
                }

                //bind ignition duration
                if ((event.ignitionDuration != null)&&((event.ignitionDuration == null)||(event.ignitionDuration != 0L))) {
                    // Reached only when ignitionDuration is non-null and non-zero. It is in
                    // seconds and is shown as a duration capped at one day.
                    ViewUtils.show(binding.ignitionTextView)
                    binding.ignitionTextView.text = TextFormatter.formatDuration(
                        itemView.context,
                        event.ignitionDuration!! * 1000, R.style.Subheading2Default, R.style.Caption2Default,
                        86400000L
                    )
                } else ViewUtils.hide(binding.ignitionTextView)
            }

            // The address is made invisible, not gone, so it keeps its space while the sensor name
            // is shown. Both startedThisDay == false and a start before the last parking hide the
            // start time.
            if (EventType.fromType(event.type) == EventType.IGNITION){
                ViewUtils.setInvisible(binding.addressTextView)
                ViewUtils.show(binding.sensorNameTextView)
                binding.sensorNameTextView.text = event.sensorName

                //hide the start time if the ignition started on an earlier day or before the last parking
                if (event.startedThisDay==false||(event.ignitionStartedBeforeLastParking)) {
                    ViewUtils.show(binding.durationTextView)
                    ViewUtils.hide(binding.startTimeTextView)
                } else {
                    if (event.diffTime != 0L) {
                        ViewUtils.show(binding.durationTextView)
                    }
                    else {
                        ViewUtils.hide(binding.durationTextView)
                    }
                    ViewUtils.show(binding.startTimeTextView)
                }

                //bind ignition duration
                if (event.ignitionDuration != null) {
                    // Unlike the parking branch, a zero ignitionDuration is still shown here; only
                    // null hides it.
                    ViewUtils.show(binding.ignitionTextView)
                    binding.ignitionTextView.text = TextFormatter.formatDuration(
                        itemView.context,
                        event.ignitionDuration!! * 1000, R.style.Subheading2Default, R.style.Caption2Default,
                        86400000L
                    )
                } else ViewUtils.hide(binding.ignitionTextView)
            }

        }
    }

    /**
     * Binds a registered (triggered) event: trigger icon, time, comment or address, and a chevron
     * that expands long comments.
     */
    inner class RegisteredEventHolder(
        private val binding: RegisteredEventItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        private var event: UnitEvent? = null
        private var clickable: Boolean = true

        val rootView: View
            get() = binding.root

        /**
         * The listener is attached once per holder and reads the event field that the latest bind
         * stored.
         */
        init {
            itemView.setOnClickListener {
                if (SystemClock.elapsedRealtime() - lastClickTime >= clickThrottleMs) {
                    if (clickable) {
                        event?.let { event ->
                            clickListener?.onItemClick(event, it, adapterPosition)
                        }
                        // The old row is redrawn and its index kept in pendingPosition, then the
                        // tapped row becomes selectedPosition and is redrawn. The isSelected flags
                        // are not changed here.
                        notifyItemChanged(selectedPosition)
                        pendingPosition = selectedPosition
                        selectedPosition = adapterPosition
                        notifyItemChanged(selectedPosition)
                    }
                }
                lastClickTime = SystemClock.elapsedRealtime()

            }
        }

        /**
         * The icon comes from the list entry's isSelected flag. A selected row scales its icon to
         * 1.1 and an unselected row scales it back to 1.0, each over 500 ms. triggerType must be
         * non-null and must map to a TriggerType.
         */
        private fun updateTriggerIcon(position: Int, event: UnitEvent) {
            if (events[position].isSelected) {
                binding.triggerImageView.setImageResource(TriggerType.fromString(event.triggerType!!)
                    ?.let { EventStyles.triggerIcon(it, true) }!!)
                binding.triggerImageView.animate().scaleX(1.1F).scaleY(1.1F).setDuration(500)
            } else {
                binding.triggerImageView.setImageResource(TriggerType.fromString(event.triggerType!!)
                    ?.let { EventStyles.triggerIcon(it,false) }!!)
                binding.triggerImageView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(500)
            }
        }

        /**
         * Skipped when from is null, leaving the previous text in place. It blanks the label when
         * both diffTime and the start time are zero.
         */
        private fun bindTime(event: UnitEvent) {
            if (event.from != null) {
                binding.timeTextView.text = formatText(formatEventTimestamp(event))
                if (event.diffTime == 0L && event.from!!.timeMs == 0L) binding.timeTextView.text = ""
            }
        }

        // Show the chevron when the text is cut off or the item is expanded
        private fun updateChevron(binding: RegisteredEventItemBinding, event: UnitEvent) {
            // The chevron is made invisible rather than gone, so the row keeps its width.
            if (ViewUtils.isEllipsized(binding.textTextView) && binding.textTextView.visibility == View.VISIBLE) {
                ViewUtils.show(binding.registeredEventFrameChevron)
                return
            }
            if (!event.isExpanded) {
                ViewUtils.setInvisible(binding.registeredEventFrameChevron)
                return
            }
            ViewUtils.show(binding.registeredEventFrameChevron)
        }

        /**
         * Bound content depends on three states. A non-blank comment shows only the comment. No
         * comment but a location shows the trigger label plus the address. Neither shows none of
         * the three text views.
         */
        override fun bind(event: UnitEvent, position: Int) {
            // Set on every bind because it captures this bind's position. A tap flips isExpanded
            // and rebinds the row, which changes maxLines and the arrow.
            binding.registeredEventFrameChevron.setOnClickListener {
                events[position].isExpanded = !events[position].isExpanded
                notifyItemChanged(position)
            }

            this.event = event

            updateTriggerIcon(position, event)

            bindTime(event)

            val context = binding.root.context
            // The label resource depends on triggerType through two !! calls, so an unknown
            // trigger type throws.
            val eventTypeName = if (context!=null) context.getString(
                TriggerType.fromString((event.triggerType!!))?.let { EventStyles.triggerLabel(it) }!!
            ) else null

            val comment = event.text
            val noComment: Boolean = comment == null || comment.isBlank()
            val hasLocation: Boolean = event.latitude != null && event.longitude != null
            val hasLocationOnly = hasLocation && noComment

            binding.textTextView.visibility = if (!noComment) View.VISIBLE else View.GONE
            if (!noComment) {
                binding.textTextView.text = event.text
            }
            binding.defaultTextView.visibility = if (hasLocationOnly) View.VISIBLE else View.GONE
            if (hasLocationOnly) {
                binding.defaultTextView.text = eventTypeName
            }
            binding.triggeredEventAddressTextView.visibility = if (!noComment || !hasLocation) View.GONE else View.VISIBLE
            if (hasLocationOnly) {
                binding.triggeredEventAddressTextView.showAddress(event.latitude!!, event.longitude!!, false)
            }

            // Posted so that the check runs after layout. The text is only known to be ellipsized
            // once it has been measured with the maxLines set below.
            binding.textTextView.post {
                updateChevron(binding, event)
            }

            // Collapsed rows show at most two lines. Expanded rows have no line limit, so the
            // ellipsis check then fails and only isExpanded keeps the chevron shown.
            binding.textTextView.maxLines = if (event.isExpanded) Int.MAX_VALUE else 2
            binding.chevronImageView.setImageResource(
                if (event.isExpanded)
                    R.drawable.arrow_expanded
                else
                    R.drawable.arrow_collapsed
            )
        }
    }

    /**
     * Binds a speeding event: time, a speed-limit badge, the maximum speed and the excess speed.
     */
    inner class SpeedingHolder(
        private val binding: SpeedingItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        private lateinit var unitEvent: UnitEvent
        private var clickable: Boolean = true

        val rootView: View
            get() = binding.root

        /**
         * Unlike the event and trip rows, this listener neither checks nor sets lastClickTime. It
         * moves selectedPosition the same way as RegisteredEventHolder.
         */
        init {
            itemView.setOnClickListener {
                if (clickable) {
                    clickListener?.onItemClick(unitEvent, it, adapterPosition)
                    notifyItemChanged(selectedPosition)
                    pendingPosition = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        /**
         * A userMeasure of 1 or 2 gives miles per hour. Any other value, including null, gives
         * kilometres per hour.
         */
        private fun getSpeedUnit(event: UnitEvent): String {
            return when (event.userMeasure) {
                1, 2 -> itemView.context.getString(R.string.mph)
                else -> itemView.context.getString(R.string.km_h)
            }
        }

        /**
         * A selected row gets a red circle with white text, scaled to 1.2. An unselected row gets
         * the plain background with black text, scaled back to 1.0. A null limit leaves the badge
         * text empty.
         */
        private fun updateSpeedBadge(position: Int, event: UnitEvent){
            if (events[position].isSelected) {
                binding.limitTextView.apply {
                    background = ResourcesCompat.getDrawable(itemView.resources, R.drawable.red_circle, null)
                    setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.white, null))
                    animate().scaleX(1.2F).scaleY(1.2F).setDuration(500)
                }
            } else {
                binding.limitTextView.apply {
                    background = ResourcesCompat.getDrawable(itemView.resources, R.drawable.speeding_icon_not_selected_back, null)
                    setTextColor(ResourcesCompat.getColor(itemView.resources, R.color.black, null))
                    animate().scaleX(1.0F).scaleY(1.0F).setDuration(500)
                }
            }
            binding.limitTextView.text = event.limit?.let { ViewUtils.formatNumber(it) }
        }

        /**
         * Keeps only the leading integer of maxSpeedWithMetrics and appends this row's own unit.
         * For example, "87 km/h" gives formatNumber(87) plus the unit from getSpeedUnit. A null or
         * non-integer value leaves just a space and the unit.
         */
        private fun bindMaxSpeed(event: UnitEvent){
            val maxSpeed = try {
                event.maxSpeedWithMetrics!!.split(" ")[0].toInt().let {
                    ViewUtils.formatNumber(it)
                }
            } catch (e: Exception) {
                ""
            }
            binding.maxSpeedTextView.text = formatSecondaryText("$maxSpeed ${getSpeedUnit(event)}")
        }

        private fun bindTime(event: UnitEvent){
            if (event.from != null) {
                val timestamp = formatEventTimestamp(event)
                binding.timeTextView.text = formatText(timestamp)
                if (event.diffTime == 0L && event.from!!.timeMs == 0L) binding.timeTextView.text = ""
            }}

        /**
         * Parses the excess speed the same way as bindMaxSpeed. A failure yields an empty number,
         * not an exception.
         */
        private fun bindSpeeding(event: UnitEvent){
            val speeding = try {
                event.speedingValueWithMetrics!!.split(" ")[0].toInt().let {
                    ViewUtils.formatNumber(it)
                }
            } catch (e: Exception) {
                ""
            }

            val speedingText = TextFormatter.formatSecondaryText(
                itemView.context,
                "$speeding ${getSpeedUnit(event)}",
                R.style.Caption2Default, R.style.Caption2Default,
            )
            // The "+ " prefix is styled separately and placed before the formatted value,
            // producing text such as "+ 15 km/h".
            val plusText = SpannableString("+ ").apply {
                setSpan(
                    TextAppearanceSpan(itemView.context, R.style.Caption2Default),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            val fullText = SpannableStringBuilder()
                .append(plusText)
                .append(speedingText)

            binding.speedingTextView.setText(fullText)
        }

        override fun bind(event: UnitEvent, position: Int) {
            this.unitEvent = event

            bindTime(event)
            updateSpeedBadge(position, event)
            bindMaxSpeed(event)
            bindSpeeding(event)
        }
    }

    /**
     * Binds a summary row of distance, trip time, parking time and optional fuel totals. When
     * start time or distance is missing, it falls back to a no-data state that ignores taps.
     */
    inner class TotalHolder(
        private val binding: TotalItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        private lateinit var unitEvent: UnitEvent
        private var clickable: Boolean = true

        val rootView: View
            get() = binding.root

        /**
         * Taps are passed on only while clickable is true, and bind clears it for rows without
         * data. Selection moves exactly as in SpeedingHolder.
         */
        init {
            itemView.setOnClickListener {
                if (clickable) {
                    clickListener?.onItemClick(unitEvent, it, adapterPosition)
                    notifyItemChanged(selectedPosition)
                    pendingPosition = selectedPosition
                    selectedPosition = adapterPosition
                    notifyItemChanged(selectedPosition)
                }
            }
        }

        /**
         * The above divider here is shown only when the previous row's type is -1, and row 0 never
         * shows it. The below divider is shown when a next row exists and either its type is not
         * -1 or it lacks a start time or distance.
         */
        private fun updateDividers(position: Int) {
            if (position >= 0) {
                if (position != 0) {
                    val previousEvent = events[position - 1].type
                    if (previousEvent == -1) ViewUtils.show(binding.aboveDivider)
                    else ViewUtils.setInvisible(binding.aboveDivider)
                }
                else  ViewUtils.setInvisible(binding.aboveDivider)
            }
            if (events.size >= position + 1) {
                val nextEvent =
                    if (events.size != position + 1) events[position + 1].type else null
                val nextEventDate =
                    if (events.size != position + 1) events[position + 1].from else null
                val nextEventDistance =
                    if (events.size != position + 1) events[position + 1].distanceWithMetrics else null

                // Example: a next row of type -1 that has both from and distanceWithMetrics hides
                // the divider. The same row missing its distance shows it.
                if (nextEvent != null && (nextEvent != -1 || nextEventDate == null || nextEventDistance == null)) {
                    ViewUtils.show(binding.belowDivider)
                } else {
                    ViewUtils.setInvisible(binding.belowDivider)
                }
            }
        }

        /**
         * The distance token may use a comma as decimal separator, so "12,5 km" reads as 12.5. The
         * fuel block appears only when distance and both fuel figures are all non-null and
         * non-zero.
         */
        private fun hasFuelData(event: UnitEvent): Boolean {
            val distance = event.distanceWithMetrics?.let { it.split(" ")[0] }
                ?.let { it.replace(",", ".") }
                ?.let { it.toDoubleOrNull() }

            return (
                    distance != null && distance != 0.0
                            && event.absoluteFuelConsumptionByDay != null && event.absoluteFuelConsumptionByDay != 0.0
                            && event.averageFuelConsumptionByDay != null && event.averageFuelConsumptionByDay != 0.0
                    )
        }

        /**
         * A userMeasure of 0 gives litres, 1 to 3 give gallons, and anything else gives no unit.
         * Values of at least 10 are rounded to whole numbers, so 12.6 becomes 13. Smaller values
         * keep one decimal, so 7.24 becomes "7.2", with the separator taken from the default
         * locale.
         */
        private fun bindAbsoluteFuel(event: UnitEvent) {
            val absoluteFuelConsumption = event.absoluteFuelConsumptionByDay
            if (absoluteFuelConsumption != null && absoluteFuelConsumption != 0.0) {
                val volumeUnit: String = when (event.userMeasure) {
                    0 -> itemView.context.getString(R.string.sensor_lt)
                    1, 2, 3 -> itemView.context.getString(R.string.sensor_gal)
                    else -> ""
                }

                val absoluteFuelFormatted = if (absoluteFuelConsumption >= 10.0) {
                    absoluteFuelConsumption.roundToInt()
                } else {
                    String.format("%.1f", absoluteFuelConsumption)
                }

                binding.absoluteFuelTextView.text = TextFormatter.formatSecondaryText(
                    itemView.context,
                    "${absoluteFuelFormatted} $volumeUnit",
                    R.style.Caption2Default, R.style.Caption2Secondary
                )
            }
        }

        /**
         * The icon shows the unit. userMeasure 0 or 3 gets the litre icon, and 1 or 2 gets the
         * per-gallon icon. Any other value leaves the current icon.
         */
        private fun bindAverageFuel(event: UnitEvent) {
            val averageFuelConsumption = event.averageFuelConsumptionByDay

            if (averageFuelConsumption != null && averageFuelConsumption != 0.0) {
                when (event.userMeasure) {
                    0, 3 ->
                        binding.averageFuelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_liter, 0, 0, 0)
                    1, 2 ->
                        binding.averageFuelTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mpg, 0, 0, 0)
                    else -> {}
                }
                // Shows Double.toString output directly, so 8.5 appears as "8.5" with no locale
                // formatting.
                binding.averageFuelTextView.text = averageFuelConsumption.toString()
            }
        }

        /**
         * Makes noDataTextView visible. It is called only on the no-data path of bind.
         */
        private fun hideNoData(event: UnitEvent) {
            ViewUtils.setVisible(
                true,
                binding.noDataTextView
            )
        }

        /**
         * For imperial users (userMeasure set and not 0 or 3), a value whose text ends in the km
         * string is converted to miles. Everything else is shown in the unit it came with.
         */
        private fun bindDistance(event: UnitEvent) {
            val userMeasure = event.userMeasure
            val rawDistance = event.distanceWithMetrics
            val doubleValue = try {

                event.distanceWithMetrics?.let {
                    it.split(" ")
                }?.let {
                    it.getOrNull(0)
                }?.let {
                    it.replace(",", ".")
                }?.let {
                    it.toDoubleOrNull()
                }
            } catch (e: Exception) {
                null
            }

            val isMetric = (userMeasure == 0) || (userMeasure == 3)
            if (userMeasure != null && rawDistance != null && doubleValue != null) {
                // Converts at 1.609344 km per mile and rounds up to two decimals. Example: "16,09
                // km" gives 9.9978…, which rounds up to 10.00 and is shown in miles.
                if (!isMetric && rawDistance.endsWith(itemView.context.getString(R.string.km))) {
                    // km to miles
                    val convertedValue = BigDecimal((doubleValue / 1.609344).toString()).setScale(2, RoundingMode.UP).toDouble()
                    binding.distanceTextView.text = TextFormatter.formatSecondaryText(
                        itemView.context,
                        "${ViewUtils.formatNumber(convertedValue)} ${itemView.context.getString(R.string.mi)}",
                        R.style.TextDefault, R.style.Caption2Secondary
                    )
                    return
                }
            }

            // The fallback parses the first token, with commas turned into dots, as a float.
            // Example: "12,5 km" gives 12.5, while "42 km" becomes Int 42.
            val parts = rawDistance?.split(" ")
            var valueNumber: Number? = parts?.getOrNull(0)
                ?.replace(",", ".")
                ?.toFloatOrNull()

            // Prefer the integer form when the value parses as one
            if (parts != null) valueNumber = parts[0].toIntOrNull() ?: valueNumber

            val value = valueNumber?.let { ViewUtils.formatNumber(it) }
            // The km string is used when there are no parts or the second token is empty. A single
            // token with no unit makes get(1) throw, and the catch leaves the unit empty.
            val unit = try {
                parts?.get(1).let { if (it.isNullOrEmpty()) itemView.context.getString(R.string.km) else it }
            } catch (e: Exception) {
                ""
            }
            val text = "$value $unit"

            binding.distanceTextView.text = TextFormatter.formatSecondaryText(
                itemView.context, text, R.style.Caption2Default, R.style.Caption2Secondary
            )
        }

        /**
         * tripTime is passed as stored, without the seconds-to-milliseconds scaling used
         * elsewhere, and is capped at the default of one day.
         */
        private fun bindTripTime(event: UnitEvent) {
            binding.tripTimeTextView.text = formatDuration(
                event.tripTime,
                primaryStyle = R.style.Caption2Default, secondaryStyle = R.style.Caption2Secondary
            )
        }

        /**
         * parkingTime is handled the same way as tripTime.
         */
        private fun bindParkingTime(event: UnitEvent) {
            binding.parkingTimeTextView.text = formatDuration(
                event.parkingTime,
                primaryStyle = R.style.Caption2Default, secondaryStyle = R.style.Caption2Secondary
            )
        }

        /**
         * The full layout needs both from and distanceWithMetrics. Dividers are updated on both
         * paths, before the early return skips the no-data path.
         */
        override fun bind(event: UnitEvent, position: Int) {
            this.unitEvent = event

            if (event.from != null) {
                if (event.distanceWithMetrics != null) {
                    ViewUtils.setVisible(
                        false, binding.noDataTextView
                    )
                    // Row taps are enabled again because this holder may have shown a no-data row
                    // before.
                    clickable = true
                    bindDistance(event)
                    bindTripTime(event)
                    bindParkingTime(event)
                    if (hasFuelData(event)) {
                        ViewUtils.show(binding.totalFuelConsumptionView)
                        bindAbsoluteFuel(event)
                        bindAverageFuel(event)
                    } else {
                        ViewUtils.hide(binding.totalFuelConsumptionView)
                    }
                    updateDividers(position)
                    return
                }
            }

            // All three texts are cleared because a reused holder may still show another day's
            // figures.
            clickable = false
            ViewUtils.hide(binding.totalFuelConsumptionView)
            listOf(binding.distanceTextView, binding.tripTimeTextView, binding.parkingTimeTextView).forEach { it.text = "" }
            hideNoData(event)
            updateDividers(position)
        }
    }

    /**
     * Binds a trip row with its distance, maximum speed and duration. Its child events appear in a
     * nested list that the chevron shows or hides by toggling isExpanded.
     */
    inner class TripHolder(
        private val binding: TripItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        /**
         * Points at the child adapter built by the latest bindChildren. Each bind replaces it.
         */
        private var childAdapter: UnitEventsAdapter? = null

        val rootView: View
            get() = binding.root

        private fun updateIcon(position: Int, event: UnitEvent) {
            if (events[position].isSelected) {
                binding.eventIcon.setImageResource(
                    EventType.fromType(event.type)?.let { EventStyles.selectedIcon(it) }!!)
            } else {
                binding.eventIcon.setImageResource(
                    EventType.fromType(event.type)?.let { EventStyles.icon(it) }!!)
            }
        }

        /**
         * Same divider rule as EventHolder: a divider is hidden next to a type -1 neighbour, and
         * the below divider is hidden on the last row.
         */
        private fun updateDividers(position: Int) {
            if (position > 0) {
                val previousEvent = events[position - 1].type
                if (previousEvent == -1) ViewUtils.setInvisible(binding.aboveDivider)
                else ViewUtils.show(binding.aboveDivider)
            }

            if (events.size >= position + 1) {
                val nextEvent = if (events.size != position + 1) events[position + 1].type else null
                if (nextEvent == null || nextEvent == -1) {
                    ViewUtils.setInvisible(binding.belowDivider)
                } else {
                    ViewUtils.show(binding.belowDivider)
                }
            }
        }

        /**
         * Trip durations are capped at 172800000 ms, two days, instead of the one-day default.
         */
        private fun formatDiffTime(duration: Long): Spanned {
            return formatDuration(
                duration, 172800000L, R.style.Subheading2Default, R.style.Caption2Default
            )
        }

        /**
         * updateStarted runs before the null check, so the start time's visibility is set even
         * when from is missing.
         */
        private fun bindEventData(event: UnitEvent) {
            updateStarted(event)
            if (event.from == null) return
            binding.startTimeTextView.text =
                when {
                    event.diffTime == 0L && event.from!!.timeMs == 0L -> ""
                    else -> formatText(formatEventTimestamp(event))
                }
        }

        /**
         * Only an explicit true shows the start time. Both null and false make it invisible,
         * keeping its space.
         */
        private fun updateStarted(event: UnitEvent) {
            if (event.startedThisDay!=true) ViewUtils.setInvisible(binding.startTimeTextView)
            else ViewUtils.show(binding.startTimeTextView)
        }

        /**
         * A new layout manager and child adapter are built on every bind. The child adapter gets
         * this row's position, the parent event and the non-null children, and it reports taps to
         * selectListener. With no children, the chevron and nested list are hidden.
         */
        private fun bindChildren(event: UnitEvent, position: Int) {
            val children = event.childEvents
            if (children!=null && children.isNotEmpty()){
                ViewUtils.show(binding.frameChevron)
                with(binding.childRecycler) {
                    layoutManager = LinearLayoutManager(context)
                    // previousPosition and the listener are set before setEvents is called.
                    val childAdapter = UnitEventsAdapter().apply {
                        previousPosition = position
                        clickListener = this@EventListAdapter.selectListener
                    }
                    adapter = childAdapter
                    childAdapter.selectedEvent = event
                    // Null children are dropped here, so the child adapter never sees them.
                    childAdapter.setEvents(event.childEvents!!.filterNotNull())
                    this@TripHolder.childAdapter = childAdapter
                }
                // When the expanded trip is the last row, the list scrolls to it so the newly
                // shown children come into view.
                if (event.isExpanded) {
                    binding.chevronImageView.setImageResource(R.drawable.arrow_expanded)
                    ViewUtils.show(binding.childRecycler)
                    //scroll to bottom if this is the last element of the list
                    if (adapterPosition == events.size-1) recycler.smoothScrollToPosition(adapterPosition)
                } else {
                    binding.chevronImageView.setImageResource(R.drawable.arrow_collapsed)
                    ViewUtils.hide(binding.childRecycler)
                }
            }
            else {
                ViewUtils.hide(binding.frameChevron)
                ViewUtils.hide(binding.childRecycler)
            }
        }

        /**
         * Same throttling as EventHolder.bindClick: every tap resets lastClickTime, even one that
         * is dropped.
         */
        private fun bindRowClick(event: UnitEvent) {
            itemView.setOnClickListener {
                if (SystemClock.elapsedRealtime() - lastClickTime >= clickThrottleMs) {
                    clickListener?.onItemClick(event, it, adapterPosition)
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }
        }

        /**
         * Flips isExpanded on the list entry captured at this bind's position, then rebinds, so
         * bindChildren shows or hides the nested list.
         */
        private fun updateChevron(position: Int, event: UnitEvent) {
            binding.frameChevron.setOnClickListener {
                events[position].isExpanded = !events[position].isExpanded
                notifyItemChanged(position)
            }
        }

        /**
         * The badge is shown when at least one child's type equals Event.STATE_SPEEDING.
         */
        private fun bindSpeedingBadge(event: UnitEvent){
            val speeding = event.childEvents?.firstOrNull { it?.type == Event.STATE_SPEEDING }
            if (speeding != null && event.childEvents!=null && event.childEvents!!.isNotEmpty()) ViewUtils.show(binding.speedingsBadge) else ViewUtils.hide(binding.speedingsBadge)
        }

        private fun bindDistance(event: UnitEvent){
            if (event.isCurrentTrip) {
                event.userMeasure?.let { userMeasure ->
                    event.distanceWithMetrics?.let { distanceWithMetrics ->
                        val distance = distanceWithMetrics.split(" ")[0].replace(",", ".").toDouble()
                        val isMetric = (userMeasure == 0) || (userMeasure == 3)
                        // km to miles
                        val finalDistance = if (isMetric) distance else distance / 1.609344
                        val roundedDistance = BigDecimal(finalDistance.toString()).setScale(2, RoundingMode.UP).toDouble()
                        val unit= if (isMetric) itemView.context.getString(R.string.km) else itemView.context.getString(R.string.mi)
                        binding.distanceTextView.text = formatSecondaryText(
                            "${ViewUtils.formatNumber(roundedDistance)} $unit"
                        )
                    }
                }
            } else {
                // Other trips show the value in the unit the text already has, preferring the
                // integer form. A missing second token leaves the unit empty.
                val parts = event.distanceWithMetrics?.split(" ")
                val value = parts?.getOrNull(0)
                    ?.replace(",", ".")?.toFloatOrNull()
                    ?.let { parts[0].toIntOrNull() ?: it }
                    ?.let { ViewUtils.formatNumber(it) }

                val unit = try {
                    parts!![1]
                } catch (e: Exception) {
                    ""
                }

                binding.distanceTextView.text = formatSecondaryText("$value $unit")
            }
        }

        private fun bindDiffTime(event: UnitEvent){
            // diffTime is in seconds. When it is zero, durationTextView is cleared.
            binding.durationTextView.text = if (event.diffTime != 0L) formatDiffTime(event.diffTime * 1000) else ""
        }

        /**
         * For the current trip, imperial users get the value multiplied by 0.62137 and rounded, so
         * 100 becomes 62 mph. In both branches, the first token must be an integer, or the parse
         * throws.
         */
        private fun bindMaxSpeed(event: UnitEvent){
            if (event.isCurrentTrip) {
                event.userMeasure?.let { userMeasure ->
                    event.maxSpeedWithMetrics?.let { maxSpeedWithMetrics ->
                        val maxSpeed = maxSpeedWithMetrics.split(" ")[0].toInt()
                        val isMetric = userMeasure == 0 || userMeasure == 3
                        val finalSpeed = if (isMetric) maxSpeed else (maxSpeed * 0.62137).roundToInt()
                        val unit = if (isMetric) itemView.context.getString(R.string.km_h) else itemView.context.getString(R.string.mph)
                        binding.maxSpeedTextView.text = formatSecondaryText("${ViewUtils.formatNumber(finalSpeed)} $unit")
                    }
                }
            } else {
                // Other trips keep their own unit. A null maxSpeedWithMetrics gives an empty
                // label.
                val parts = event.maxSpeedWithMetrics?.split(" ")
                val maxSpeed = parts?.let {
                    val value = ViewUtils.formatNumber(Integer.parseInt(it[0]))
                    val unit = try { it[1] } catch (e: Exception) { "" }
                    "$value $unit"
                }
                binding.maxSpeedTextView.text = formatSecondaryText(maxSpeed?: "")
            }
        }

        /**
         * updateIcon and updateDividers read neighbouring entries by position. updateChevron only
         * installs the toggle listener that drives the next bindChildren.
         */
        override fun bind(event: UnitEvent, position: Int) {
            updateIcon(position, event)
            updateDividers(position)

            bindRowClick(event)
            bindEventData(event)
            bindChildren(event, position)
            bindSpeedingBadge(event)
            bindMaxSpeed(event)
            bindDistance(event)
            bindDiffTime(event)
            updateChevron(position, event)
        }
    }

    /**
     * Shows up to three ignition totals in fixed rows. All three rows are hidden first, then one
     * row is shown per entry. More than three entries would index past the row lists and throw.
     */
    inner class IgnitionTotalsHolder(
        private val binding: IgnitionTotalsItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        override fun bind(event: UnitEvent, position: Int) {
            val ignitionTotals = event.ignitionTotals
            val ignRows = listOf(binding.firstIgnition, binding.secondIgnition, binding.thirdIgnition)
            val ignName = listOf(binding.firstIgnitionName, binding.secondIgnitionName, binding.thirdIgnitionName)
            val ignValue = listOf(binding.firstIgnitionDuration, binding.secondIgnitionDuration, binding.thirdIgnitionDuration)

            ViewUtils.hide(binding.firstIgnition)
            ViewUtils.hide(binding.secondIgnition)
            ViewUtils.hide(binding.thirdIgnition)

            // Each entry is a triple: the second value is the name and the third is a duration in
            // seconds, converted to milliseconds and capped at one day.
            ignitionTotals?.forEachIndexed { index, item ->
                ViewUtils.show(ignRows[index])
                ignName[index].text = item.second
                val duration = formatDuration(
                    item.third * 1000, primaryStyle = R.style.Caption2Default, secondaryStyle = R.style.Caption2Secondary
                )
                ignValue[index].text = duration
            }
        }

    }

    /**
     * Binds a date header in the server's time zone, using a weekday, day-of-month and full month
     * name pattern.
     */
    inner class DateHeaderHolder(
        private val binding: DateHeaderItemBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<UnitEvent> {
        override fun bind(event: UnitEvent, position: Int) {
            val dateLong = event.currentDay
            val timestampLong = event.from?.timeMs
            val serverTimeZone = event.serverTime?.timeZone
                // currentDay is preferred and the start timestamp is the fallback. Both must be
                // non-zero and need a server time zone. When neither case applies, the text is
                // left as it was.
                when {
                    // All OK
                    (dateLong != null) && (dateLong != 0L) && (serverTimeZone != null) -> binding.dateTextView.text = TimeFormatter.formatDate(dateLong, "EEE, d MMMM", serverTimeZone)
                    // If date was not provided, but timestamp is OK
                    (timestampLong != null) && (timestampLong != 0L)  && (serverTimeZone != null) -> binding.dateTextView.text = TimeFormatter.formatDate(
                        timestampLong, "EEE, d MMMM", serverTimeZone)
                }
            }
    }
}
