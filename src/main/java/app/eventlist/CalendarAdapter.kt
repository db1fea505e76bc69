/*
 * Adapts a list of CalendarDate into rows whose text shows the day of week, the day number and the
 * month, styled by whether the row is selected. One selected position is held in selectedIndex. A
 * tap, unless locked, rebinds the old and new rows, hands the tapped position to the layout
 * manager with a centring offset, and reports the date to clickListener. scrollToOffset sets the
 * selection from an offset and centres it the same way.
 */
package app.eventlist

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemCalendarBinding
import app.util.TimeFormatter
import common.BindableViewHolder
import app.util.ServerTime2
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.support.views.ItemLayoutManager

open class CalendarAdapter(
    private val recyclerView: RecyclerView,
    val clickListener: CalendarDateListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with each position at bind time to pick the selected styles; it is not clamped to
     * the size of dates.
     */
    protected var selectedIndex: Int = 0
    /**
     * While true, taps change nothing and reach no listener; scrollToOffset still moves the
     * selection.
     */
    var locked = false

    protected var dates: List<CalendarDate> = emptyList()
        private set

    /**
     * Only swaps the list; no notify call is made here, so rows change only after the caller
     * triggers a rebind.
     */
    fun updateDates(dates: List<CalendarDate>) {
        this.dates = dates
    }

    inner class CalendarViewHolder(
        private val binding: ItemCalendarBinding
    ) : RecyclerView.ViewHolder(binding.root), BindableViewHolder<CalendarDate>,
        View.OnClickListener {

        /**
         * Holds the item last bound to this holder, so a recycled holder reports its current date.
         */
        private lateinit var calendarDate: CalendarDate

        /**
         * Returns two lines: the day of week, then the day number, a space and the month, each
         * with its own TextAppearanceSpan.
         */
        private fun buildDateText(
            context: Context,
            date: ServerTime2,
            selected: Boolean
        ): Spanned {
            val day = TimeFormatter.formatDay(
                millis = date.millis,
                timeZone = date.timeZone
            )

            val month = TimeFormatter.formatMonth(
                millis = date.millis,
                timeZone = date.timeZone
            )

            val dayOfWeek = TimeFormatter.formatDayOfWeek(
                millis = date.millis,
                timeZone = date.timeZone
            )

            val ssb = SpannableStringBuilder()

            // The three style ids are destructured in order day of week, day, month; selected rows
            // get the OnPrimary set.
            val (day_of_week_style, day_style, month_style) = if (selected) {
                listOf(
                    R.style.Caption1OnPrimary,
                    R.style.Subheading2OnPrimary,
                    R.style.Caption2OnPrimary
                )
            } else {
                listOf(
                    R.style.Caption1Secondary,
                    R.style.Subheading2Default,
                    R.style.Caption2Default
                )
            }

            // The trailing newline puts the day and month on the second line.
            val dayOfWeekString = SpannableString("$dayOfWeek\n")
            dayOfWeekString.setSpan(
                TextAppearanceSpan(context, day_of_week_style),
                0,
                dayOfWeekString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            ssb.append(dayOfWeekString)

            val dayString = SpannableString(day)
            dayString.setSpan(
                TextAppearanceSpan(context, day_style),
                0,
                dayString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            ssb.append(dayString)

            val monthString = SpannableString(" $month")
            monthString.setSpan(
                TextAppearanceSpan(context, month_style),
                0,
                monthString.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            ssb.append(monthString)

            return ssb
        }

        /**
         * Selection is read from selectedIndex when binding, so a row shows a new selection only
         * after it is rebound.
         */
        override fun bind(t: CalendarDate, position: Int) {
            binding.dateText.text = buildDateText(
                context = rootView().context,
                date = t.date,
                selected = position == selectedIndex
            )

            calendarDate = t
        }

        fun rootView(): View {
            return binding.root
        }

        init {
            binding.root.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (locked) return

            // A holder with no adapter position, such as one being removed, is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) return

            // The old row is rebound before selectedIndex moves so its selected styles are
            // cleared.
            notifyItemChanged(selectedIndex)

            selectedIndex = adapterPosition

            notifyItemChanged(selectedIndex)

            centerItem(selectedIndex)

            clickListener.onDateSelected(calendarDate = calendarDate)
        }
    }

    /**
     * Positions outside dates are ignored; otherwise the layout manager gets an offset from the
     * centre of the list and smooth-scrolls to the position.
     */
    protected fun centerItem(position: Int) {
        if (position < 0 || position >= dates.size) return

        val dimen = recyclerView.context.resources.getDimension(
            R.dimen.calendar_element_margin
        )

        // Half the list width, less half an element width and one margin; for example a width of
        // 1080 px, an element width of 100 px and a margin of 16 px give 540 - 50 - 16 = 474.
        val offset = recyclerView.width / 2 -
                recyclerView.context.resources.getDimension(R.dimen.calendar_element_width).toInt() / 2 - dimen.toInt()

        (recyclerView.layoutManager as ItemLayoutManager).apply {
            firstItemOffset = (offset).toInt()
            smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
        }

        // Rebinds every row so styles and isSelected follow the new selectedIndex.
        notifyDataSetChanged()
    }

    fun scrollToOffset(offsetFromNow: Int) {
        // The offset is negated into an index, so offsetFromNow -3 selects position 3.
        selectedIndex = -offsetFromNow

        centerItem(selectedIndex)
    }

    override fun getItemCount(): Int = dates.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BindableViewHolder<CalendarDate>)?.let {
            it.bind(dates[position], position)

            holder.itemView.isSelected = selectedIndex == position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView attaches the item view itself.
        val binding = ItemCalendarBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return CalendarViewHolder(binding)
    }
}
