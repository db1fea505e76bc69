/*
 * Shows a unit's events in a RecyclerView, where each event's type picks its row layout: speeding
 * rows, fuel consumption rows, and the speeding layout as a fallback for any other type. setEvents
 * swaps in a new list and rebinds every row, and onBindViewHolder passes each visible event to its
 * holder's bind. The selection fields are public and shared with the speeding holder: a tap there
 * updates selectedPosition and forwards the selection state to clickListener. Units and labels
 * come from the event's userMeasure code.
 */
package app.eventlist

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.domain.entities.UnitEvent
import java.text.DecimalFormat
import common.BindableViewHolder
import common.OnEventSelectListener
import app.utils.TextFormatter
import app.util.TimeFormatter
import app.utils.ViewUtils
import app.databinding.ItemFuelConsumptionBinding
import app.databinding.ItemSpeedingBinding
import model.EventType

class UnitEventsAdapter : RecyclerView.Adapter<ViewHolder>() {
    var previousPosition = RecyclerView.NO_POSITION
    /**
     * Compared with the tapped row's adapterPosition, so tapping the row already selected does not
     * call the listener again.
     */
    var selectedPosition = RecyclerView.NO_POSITION
    var clickListener: OnEventSelectListener<in UnitEvent>? = null
    /**
     * Passed as-is as the first argument of onSubItemClick; the adapter never assigns it itself.
     */
    var selectedEvent: UnitEvent? = null
    private var events: List<UnitEvent> = emptyList()

    /**
     * The given list is stored by reference, and notifyDataSetChanged forces every visible row to
     * rebind.
     */
    fun setEvents(events: List<UnitEvent>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = events.size

    /**
     * The event's type value doubles as the view type, so onCreateViewHolder matches it against
     * Event constants.
     */
    override fun getItemViewType(position: Int): Int = events[position].type

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is BindableViewHolder<*>) {
            // Events with isVisible false are not bound, so a recycled holder keeps whatever it
            // showed for its previous item.
            if (events[position].isVisible) {
                (holder as BindableViewHolder<UnitEvent>).bind(events[position], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            Event.STATE_SPEEDING -> {
                val itemBinding = ItemSpeedingBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
                SpeedingHolder(itemBinding)
            }
            Event.FUEL_CONSUMPTION -> {
                val itemBinding = ItemFuelConsumptionBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
                FuelConsumptionHolder(itemBinding)
            }

            else -> {
                // TODO handle others UnitEvents types
                val itemBinding = ItemSpeedingBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
                SpeedingHolder(itemBinding)
            }
        }

    /**
     * Inner class, so it reads the adapter's events, selectedPosition and clickListener directly.
     */
    inner class SpeedingHolder(
            private val itemBinding: ItemSpeedingBinding
    ) : ViewHolder(itemBinding.root), BindableViewHolder<UnitEvent> {

        /**
         * Kept so the click lambda reports the item bound last, not one captured from an earlier
         * bind.
         */
        private lateinit var unitEvent: UnitEvent

        override fun bind(item: UnitEvent, position: Int) {
            unitEvent = item
            val eventType: EventType? = EventType.fromType(item.type)
            val time: String
            val formattedTime: Spanned
            // Time and icon styling only run when fromType maps the type to SPEEDING; other types
            // shown by this holder get only the speed texts.
            if (eventType == EventType.SPEEDING) {
                if (item.from != null) {
                    // Both branches format the same time; this branch adds one case: when
                    // from.timeMs and diffTime are both 0 the text is cleared. Example: timeMs 0
                    // with diffTime 5000 still shows the formatted time. serverTime must be
                    // non-null or the !! throws.
                    if (item.from?.timeMs == 0L || item.diffTime == 0L) {
                        time = TimeFormatter.formatTime(
                                rootView.context, item.from!!.timeMs, item.serverTime!!.timeZone
                        )
                        formattedTime = TextFormatter.styleTimeText(
                                rootView.context, time, R.style.Subheading2Default,
                                R.style.Caption2Default
                        )
                        itemBinding.timeTextView.text = formattedTime
                        if (item.diffTime == 0L && item.from?.timeMs == 0L) {
                            itemBinding.timeTextView.text = ""
                        }
                    } else {
                        time = TimeFormatter.formatTime(
                                rootView.context, item.from!!.timeMs, item.serverTime!!.timeZone
                        )
                        formattedTime = TextFormatter.styleTimeText(
                                rootView.context, time, R.style.Subheading2Default,
                                R.style.Caption2Default
                        )
                        itemBinding.timeTextView.text = formattedTime
                    }
                }
                // Selection is read from events[position], not from item. A selected row gets a
                // red circle with white text and grows to 1.2× over 500 ms; any other row returns
                // to 1.0× with the unselected background.
                if (events[position] != null && events[position].isSelected) {
                    val iconView: TextView? = itemBinding.iconTextView
                    if (iconView != null) {
                        applyIconStyle(iconView, R.drawable.red_circle, R.color.white)
                        iconView.animate()
                                .scaleX(1.2f)
                                .scaleY(1.2f)
                                .setDuration(500)
                    }
                } else {
                    val iconView: TextView? = itemBinding.iconTextView
                    if (iconView != null) {
                        applyIconStyle(iconView,R.drawable.speeding_icon_not_selected_back,R.color.black)
                        iconView.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(500)
                    }

                }
            }
            // The listener is replaced on every bind. selectedPosition is updated before the
            // callback, so the listener already sees the new selection.
            rootView.setOnClickListener {
                if (selectedPosition != adapterPosition) {
                    selectedPosition = adapterPosition
                    clickListener?.onSubItemClick(
                            selectedEvent, unitEvent, it, previousPosition,
                            adapterPosition
                    )
                }
            }

            // Speed
            val speedMeasure: String = rootView.context.getString(R.string.km_h)
            // Takes the first space-separated token, e.g. "85 km/h" → 85 → formatNumber. A null
            // value or a non-integer token such as "85.5" falls into the catch and shows an empty
            // string.
            val maxSpeedString = try {
                ViewUtils.formatNumber(item.maxSpeedWithMetrics!!.split(" ")[0].toInt())
            } catch (e: Exception) {
                ""
            }
            val speedingValueString = try {
                ViewUtils.formatNumber(item.speedingValueWithMetrics!!.split(" ")[0].toInt())
            } catch (e: Exception) {
                ""
            }
            var measureType = speedMeasure
            // userMeasure 1 or 2 selects the mph label; every other code keeps km/h.
            if (item.userMeasure == 1 || item.userMeasure == 2) {
                measureType = rootView.context.getString(R.string.mph)
            }
            val speedText = TextFormatter.styleText(
                    rootView.context,
                    "$maxSpeedString $measureType",
                    R.style.Subheading2Default,
                    R.style.Caption2Default
            )


            // Both style arguments are Caption2, so the speeding amount is drawn in the smaller
            // style throughout.
            val speedingText = TextFormatter.styleText(
                    rootView.context,
                    "$speedingValueString $measureType",
                    R.style.Caption2Default,
                    R.style.Caption2Default
            )

            // The "+ " prefix is styled separately and then joined with speedingText, giving e.g.
            // "+ 12 km/h".
            val prefix = SpannableString("+ ")
            val prefixSpan = TextAppearanceSpan(rootView.context, R.style.Caption2Default)
            prefix.setSpan(prefixSpan, 0, prefix.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            val combinedSpan = SpannableStringBuilder()
            combinedSpan.append(prefix)
            combinedSpan.append(speedingText)
            itemBinding.maxSpeedTextView.text = speedText
            itemBinding.diffSpeedTextView.text = combinedSpan
            // The icon circle shows the speed limit; a null limit sets null text, which leaves the
            // icon empty.
            itemBinding.iconTextView.text = item.limit?.let { ViewUtils.formatNumber(it) }
        }

        /**
         * Resources are resolved with a null theme, so only the resource's own values apply.
         */
        private fun applyIconStyle(
                view: TextView, backgroundRes: Int, colorRes: Int
        ) {
            view.background = ResourcesCompat.getDrawable(rootView.resources, backgroundRes, null)
            view.setTextColor(ResourcesCompat.getColor(rootView.resources, colorRes, null))
        }

        val rootView: View get() = itemBinding.root
    }

    /**
     * Fuel row: shows total consumption with a unit label and per-distance consumption with a unit
     * icon.
     */
    inner class FuelConsumptionHolder(
            private val itemBinding: ItemFuelConsumptionBinding
    ) : ViewHolder(itemBinding.root), BindableViewHolder<UnitEvent> {

        private lateinit var unitEvent: UnitEvent

        override fun bind(item: UnitEvent, position: Int) {
            unitEvent = item

            // "0.0" keeps one decimal, e.g. 12.34 → "12.3". The replace turns a locale's comma
            // decimal separator into a dot.
            val totalConsumptionString =
                    DecimalFormat("0.0").format(item.totalConsumption).replace(",", ".");
            val consumptionPerDistanceString =
                    DecimalFormat("0.0").format(item.consumptionPerDistance).replace(",", ".")
            var unitOfMeasurement = "";

            // 0 gives the liter icon and liter label; 1 and 2 give the mpg icon and gallon label;
            // 3 gives the liter icon with the gallon label. Any other code leaves the label empty
            // and keeps the drawable from the holder's previous bind.
            when (item.userMeasure) {
                0 -> {
                    itemBinding.perDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_liter, 0, 0, 0
                    )
                    unitOfMeasurement = rootView.context.getString(R.string.sensor_lt)
                }

                1 -> {
                    itemBinding.perDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_mpg, 0, 0, 0
                    )
                    unitOfMeasurement = rootView.context.getString(R.string.sensor_gal)
                }

                2 -> {
                    itemBinding.perDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_mpg, 0, 0, 0
                    )
                    unitOfMeasurement = rootView.context.getString(R.string.sensor_gal)
                }

                3 -> {
                    itemBinding.perDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_liter, 0, 0, 0
                    )
                    unitOfMeasurement = rootView.context.getString(R.string.sensor_gal)
                }
            }

            val totalConsumptionText = TextFormatter.styleText(
                    rootView.context, "${totalConsumptionString} ${unitOfMeasurement}",
                    R.style.Subheading2Default, R.style.Caption2Default
            )

            // Only the number is shown; the compound drawable chosen above is the unit cue.
            val perDistanceConsumptionText = TextFormatter.styleText(
                    rootView.context, "${consumptionPerDistanceString}",
                    R.style.Subheading2Default, R.style.Caption2Default
            )

            itemBinding.totalConsumptionTextView.text = totalConsumptionText
            itemBinding.perDistanceTextView.text = perDistanceConsumptionText
        }

        val rootView: View get() = itemBinding.root
    }
}
