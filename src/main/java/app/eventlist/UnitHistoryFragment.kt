/*
 * Shows one unit's history as a horizontal strip of calendar days above a vertical list of event
 * rows, and keeps the strip and the list pointing at the same day. The presenter answers loads
 * through appendEvents, which resets everything for a fresh history, and showEvents, which merges
 * one day's batch at the top or bottom of the list or replaces it. Shared state is the unitEvents
 * list that backs the list adapter, three day-offset counters, and loading flags that allow only
 * one load at a time. Tapping a row hands the event to the target controller through
 * HistoryEventListener and centres the row, and onGlobalLayout repeats that scroll once after the
 * next layout.
 */
package app.eventlist

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.ui2.BaseViewStateFragment
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.domain.entities.Point
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.support.views.ItemLayoutManager
import com.jalberix.bravaro.presentation.support.views.PushToUpdateRecyclerView
import com.bluelinelabs.conductor.Controller
import databinding.UnitHistoryBinding
import model.EventType
import common.OnEventClickListener
import common.OnEventSelectListener
import app.utils.ViewUtils
import app.units3.UnitSelectionListener
import java.util.ArrayList

class UnitHistoryFragment<T> :
    BaseViewStateFragment<UnitEventsView, UnitPresenter, CalendarStateSaver>,
    UnitSelectionListener,
    ViewTreeObserver.OnGlobalLayoutListener,
    UnitEventsView where T : Controller, T : UnitHistoryFragment.HistoryEventListener {
    /**
     * Kept in step with the args bundle, so the Bundle constructor can restore the same unit after
     * recreation.
     */
    private var unitId: Long = 0
    private lateinit var binding: UnitHistoryBinding
    private var calendarDates: List<CalendarDate> = emptyList()

    private var calendarAdapter: CalendarAdapter? = null
    private lateinit var eventsListAdapter: EventListAdapter

    /**
     * The same list instance is handed to eventsListAdapter.setEvents, so every change here must
     * be followed by another setEvents call to reach the screen.
     */
    private var unitEvents: MutableList<UnitEvent> = ArrayList()

    /**
     * Day offset of the earliest day loaded from the top. It goes down by one for each top load,
     * and hideLoading adds the one back if a top load was still pending.
     */
    private var dayCounter = 0
    /**
     * Day offset used for bottom loads. When it is 0, a bottom load reloads the current day
     * instead of fetching the next one.
     */
    private var dayIndex = 0

    private var isLoadingBottom = false
    private var isLoadingTop = false
    private var isLoadingDate = false

    private var unitName: String? = ""

    /**
     * Day offset the calendar strip is scrolled to. Scrolling the list moves it one step each time
     * a new divider row reaches the top.
     */
    private var scrollOffset = 0

    /**
     * Scroll request that onGlobalLayout replays once: the row index, plus an optional sub-row
     * index used for centring.
     */
    private var pendingScroll = false
    private var scrollTargetIndex: Int? = null
    private var scrollTargetOffset: Int? = null

    private var calendarRecyclerView: RecyclerView? = null

    /**
     * One-shot listener: after the layout triggered by a programmatic scroll, it moves the
     * calendar to the day of the first visible row and then removes itself. Row 0 is skipped by
     * the strict greater-than-zero check.
     */
    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            val layoutManager = binding.eventsRecyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            if (firstVisible > 0 && firstVisible < unitEvents.size) {
                unitEvents[firstVisible].offsetFromNow?.let {
                    val offsetFromNow = it.toInt()
                    calendarAdapter?.scrollToOffset(offsetFromNow)
                    scrollOffset = offsetFromNow
                }
            }
            binding.eventsRecyclerView.removeOnLayoutChangeListener(this)
        }
    }

    /**
     * Stores the unit in args and makes the listener the target controller. openEventDetails and
     * openSpeedingDetails later cast that controller back to HistoryEventListener.
     */
    constructor(unitId: Long, unitName: String?, listener: T) : super() {
        this.unitId = unitId
        this.unitName = unitName
        args.putLong(UNIT_ID, unitId)
        args.putString(UNIT_NAME, unitName)
        setTargetController(listener)
    }

    /**
     * Restore path; reads the keys that the other constructor and onUnitPicked write.
     */
    constructor(args: Bundle) : super(args) {

        unitId = args.getLong(UNIT_ID)
        unitName = args.getString(UNIT_NAME)
    }

    private fun setupCalendar(recyclerView: RecyclerView) {
        val dateListener: CalendarDateListener = object : CalendarDateListener {

            override fun onDateSelected(calendarDate: CalendarDate) {
                // Ignores taps while a date load is running, and setDateLoading also locks the
                // calendar adapter.
                if (isLoadingDate) return
                setDateLoading(true)
                // The list is cleared below, so showEvents sees it empty and treats the result as
                // an initial load. All three counters restart at the chosen day's offset.
                presenter.loadEvents(unitId, calendarDate.offsetFromNow)
                scrollOffset = calendarDate.offsetFromNow
                dayIndex = calendarDate.offsetFromNow
                dayCounter = calendarDate.offsetFromNow
                unitEvents.clear()
                eventsListAdapter.setEvents(unitEvents)
                ViewUtils.setVisible(true, binding.progressbarTop)

                presenter.trackEvent("path_unit_select_date")
            }
        }
        calendarAdapter = CalendarAdapter(recyclerView, dateListener)
        // LinearSnapHelper is attached as the fling listener so each fling stops with one date
        // snapped into place.
        recyclerView.layoutManager = ItemLayoutManager(recyclerView.context, false)
        recyclerView.adapter = calendarAdapter

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.onFlingListener = snapHelper

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildViewHolder(view).layoutPosition

                // Pad the first and last dates so they can be centred
                if (position == 0 || position == state.itemCount - 1) {
                    val width = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val margin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()

                    // Padding that lets an end item reach the middle. Example: strip 400px, item
                    // 60px, margin 8px gives 200 - 30 - 4 = 166px. The first item gets it on its
                    // right, the last item on its left.
                    val offset = recyclerView.width / 2 - width / 2 - margin / 2
                    if (position == 0) {
                        outRect.right = offset
                    } else {
                        outRect.left = offset
                    }
                }
            }
        })
    }

    private fun setupEventsList(recyclerView: PushToUpdateRecyclerView) {

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        eventsListAdapter = EventListAdapter(recyclerView)
        recyclerView.adapter = eventsListAdapter

        // A pool limit of 0 means rows of these three types are never reused, so each one is bound
        // to a freshly created view holder.
        recyclerView.recycledViewPool.setMaxRecycledViews(EventType.PARKING.code, 0)
        recyclerView.recycledViewPool.setMaxRecycledViews(EventType.FUELING.code, 0)
        recyclerView.recycledViewPool.setMaxRecycledViews(EventType.THEFT.code, 0)


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastDividerDay: Long? = null
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView.SCROLL_STATE_IDLE. Once scrolling stops, the calendar jumps to
                // the exact offset of the first visible row and corrects any drift from the
                // per-divider steps.
                if (newState == 0) {
                    val firstVisible = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns a negative value when nothing is laid
                    // out.
                    if (firstVisible < 0) return
                    unitEvents[firstVisible].offsetFromNow?.let {
                        val offsetFromNow = (it).toInt()
                        calendarAdapter?.scrollToOffset(offsetFromNow)
                        scrollOffset = offsetFromNow
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisiblePosition < 0) return

                val event: UnitEvent = unitEvents[firstVisiblePosition]
                // A divider reaching the top moves the calendar one day: back when scrolling up,
                // forward otherwise. lastDividerDay stops the same divider from counting twice
                // while it stays first.
                if (event.type == EventType.EVENT_DIVIDER.code && lastDividerDay != event.currentDay) {
                    scrollOffset = if (dy < 0) {
                        scrollOffset - 1
                    } else if (dy > 0) {
                        scrollOffset + 1
                    } else {
                        scrollOffset + 1
                    }
                    calendarAdapter?.scrollToOffset(scrollOffset)
                    lastDividerDay = event.currentDay
                }
            }
        })

        recyclerView.setOnRvScrollListener(object : PushToUpdateRecyclerView.OnRvScrollListener {

            private var isScrollingUp = false

            override fun onScroll(recyclerView: PushToUpdateRecyclerView) {
                // Only one page load may run at a time; the flags are cleared in showEvents,
                // appendEvents or hideLoading.
                if (!isLoadingTop && !isLoadingBottom) {
                    // Top edge while moving up: load the day before the earliest one loaded.
                    if (!recyclerView.canScrollVertically(-1) && isScrollingUp) {
                        updateLoadingState(true)
                        dayCounter--
                        presenter.loadEvents(unitId, dayCounter)
                        isLoadingTop = true
                    }

                    if (!recyclerView.canScrollVertically(1) && !isScrollingUp) {
                        updateLoadingState(loadingOnBottom = true)
                        // At offset 0 the current day is reloaded, and showEvents swaps its tail
                        // in place. Otherwise the next offset is requested.
                        if (dayIndex == 0) {
                            presenter.loadEvents(unitId, dayIndex);
                        } else {
                            presenter.loadEvents(unitId, dayIndex + 1);
                        }
                        isLoadingBottom = true
                    }
                }
            }

            override fun onScrollDown() {
                isScrollingUp = false
            }

            override fun onScrollUp() {
                isScrollingUp = true
            }
        })

        // Registered once per view and removed in onDestroyView; drives the pending-scroll replay
        // in onGlobalLayout.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        eventsListAdapter.clickListener = (object : OnEventClickListener<UnitEvent> {
            override fun onItemClick(item: UnitEvent, v: View, position: Int) {

                // Rows with no coordinates, or exactly at 0,0, are ignored, as are taps while a
                // load is running.
                if (position < 0 || position >= unitEvents.size) return
                val event = unitEvents[position]

                val from = event.from

                if (from?.latitude == null || isLoadingDate) return

                if (from.latitude == 0.0 && from.longitude == 0.0) return

                setDateLoading(true)

                // Records the target with no sub-row, so a later global layout centres the whole
                // row again.
                setScrollTargetIndex(position)
                setPendingScrollIndex(null)

                setPendingScroll(true)
                if (event.currentDay == null || event.distanceWithMetrics == null || event.from == null) {
                    openEventDetails(unitEvents[position])

                } else {
                    event.from!!.timeMs
                    openEventDetails(event);
                }

                // Highlights the row, then centres it; scrollToEvent also arms
                // layoutChangeListener so the calendar follows.
                eventsListAdapter.selectItem(position)

                scrollToEvent(position, recyclerView)
                presenter.trackEvent("path_unit_select_event")
            }
        })

        eventsListAdapter.selectListener = (object : OnEventSelectListener<UnitEvent> {
            override fun onSubItemClick(event: UnitEvent?, item: UnitEvent, v: View, position: Int, subposition: Int) {
                // Same flow as a row tap, except that the sub-row index is kept so the centring
                // accounts for the expanded child's position.
                if (isLoadingDate) return

                setDateLoading(true)
                setPendingScrollIndex(subposition)
                setScrollTargetIndex(position)

                setPendingScroll(true)
                openSpeedingDetails(event, item)
                eventsListAdapter.selectItem(position, subposition)
                scrollToEventWithOffset(position, subposition, recyclerView)
            }
        })

    }
    private fun scrollToEventWithOffset(position: Int, subposition: Int?, recyclerView: PushToUpdateRecyclerView) {
        // Assumes 48dp rows. Example with 1px per dp, list height 800, subposition 2: 3*48 - (400
        // - 24) = -232, so the row is placed 232px below the top, which centres its third sub-row.
        val offset = ((subposition!! + 1) * ViewUtils.dpToPx(48f)) - ((recyclerView.height / 2) - (ViewUtils.dpToPx(48f) / 2))
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, -offset)
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    private fun scrollToEvent(position: Int, recyclerView: PushToUpdateRecyclerView) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Places the row so a 48dp row sits in the vertical middle; for an 800px list that is 400
        // - 24 = 376px from the top.
        val centerOffset = (recyclerView.height / 2) - (ViewUtils.dpToPx(48f) / 2)
        layoutManager.scrollToPositionWithOffset(position, centerOffset)
        recyclerView.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * The single switch for the date lock: it blocks date taps, event taps and sub-item taps, and
     * freezes the calendar adapter.
     */
    private fun setDateLoading(loading: Boolean) {
        isLoadingDate = loading
        calendarAdapter?.locked = loading
    }

    private fun updateLoadingState(loadingOnTop: Boolean = false, loadingOnBottom: Boolean = false) {
        // Skipped when no view is attached, since binding belongs to the view.
        if (view == null) return
        ViewUtils.setVisible(loadingOnBottom, binding.progressbarBottom)
        ViewUtils.setVisible(loadingOnTop, binding.progressbarTop)

        // During a bottom load the list is held on its last row.
        if (loadingOnBottom) {
            val recyclerView = binding.eventsRecyclerView;
            eventsListAdapter.itemCount.let { recyclerView.scrollToPosition(it - 1) }
        }
    }

    /**
     * Unlocks only for a finished load while an activity is still attached.
     */
    override fun onLoadingFinished(finished: Boolean) {
        if (activity != null && finished) {
            setDateLoading(false)
        }
    }

    override fun onSelectionCleared() {
        eventsListAdapter.clearExpansionAndSelection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = UnitHistoryBinding.inflate(inflater, container, false)
        calendarRecyclerView = binding.calendarList
        setupCalendar(calendarRecyclerView!!)
        setupEventsList(binding.eventsRecyclerView)
        setDateLoading(false)
        return binding.root
    }

    /**
     * New dates always put the strip back at today's offset 0.
     */
    override fun showItems(dates: List<CalendarDate>) {
        calendarDates = dates
        calendarAdapter?.updateDates(dates)
        calendarAdapter?.scrollToOffset(0)
    }

    override fun onDestroyView(view: View) {
        // Removes the listener added in setupEventsList so it does not fire after the view is
        // gone.
        binding.eventsRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDestroyView(view)
    }

    override fun hideLoading() {
        if (view == null) return
        updateLoadingState(false, false)
        // Undoes the dayCounter decrement when a top load ends here rather than in showEvents,
        // which clears isLoadingTop first.
        if (isLoadingTop) dayCounter++
        isLoadingTop = false
        isLoadingBottom = false
        setDateLoading(false)
        ViewUtils.hide(binding.progressBar)

    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Shows the top spinner and starts the first history load; the result arrives through
        // appendEvents.
        updateLoadingState(true)
        presenter.loadHistory(unitId)
    }

    override fun createPresenter(): UnitPresenter {
        return services.historyPresenter()
    }

    override fun createViewState(): CalendarStateSaver {
        return CalendarStateSaver()
    }

    override fun setOfflineMode(offline: Boolean) {
        super.setOfflineMode(offline)
    }

    /**
     * Implemented by the target controller T and reached through targetController in the open
     * methods.
     */
    interface HistoryEventListener {
        fun onEventSelected(event: UnitEvent)
        fun onSpeedingSelected(event: UnitEvent, parentEvent: UnitEvent?)
    }

    override fun showEvents(events: List<UnitEvent>) {

        // An empty list means a fresh day, for example right after a calendar tap; the batch is
        // shown from the top with a 30px offset.
        val isInitial = unitEvents.isEmpty()
        if (isInitial) {
            unitEvents.addAll(0, events)
            val layoutManager = binding.eventsRecyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(0, 30)
        } else {
            // Bottom load of the current day: the old tail is replaced rather than appended.
            if (isLoadingBottom && dayIndex == 0) {

                // Replace the latest day, starting from its last total row, with the reloaded events
                val total = (unitEvents.size - 1 downTo 0).firstOrNull { position ->
                    EventType.fromCode(unitEvents[position].type) == EventType.TOTAL ||
                        EventType.fromCode(unitEvents[position].type) == EventType.TOTAL_IGNITION ||
                        EventType.fromCode(unitEvents[position].type) == EventType.TOTAL_REGISTERED_EVENT
                }

                // Example: 10 rows with the last total at index 6 gives 10 - 6 = 4, so the last 4
                // rows (indices 6 to 9) are dropped before the reload. With no total row, all rows
                // are dropped.
                val fromIndex = unitEvents.size - (total ?: 0)
                val toBeRemoved = unitEvents.takeLast(fromIndex)
                unitEvents.removeAll(toBeRemoved)
                unitEvents.addAll(events)

            } else if (isLoadingTop) {

                // A top load is one day earlier, so the calendar steps back by one.
                scrollOffset--
                calendarAdapter?.scrollToOffset(scrollOffset)

                // The divider goes in front of the rows already shown, so it ends up between the
                // new day and the old first row.
                addDayDividerIfNeeded(unitEvents)
                unitEvents.addAll(0, events)
                val layoutManager = binding.eventsRecyclerView.layoutManager as LinearLayoutManager
                // Keeps the new day's last row 70dp from the top, so the view does not jump to the
                // top of the prepended rows.
                layoutManager.scrollToPositionWithOffset(events.size - 1, ViewUtils.dpToPx(70f))

            } else {
                // Appends the batch with its own leading divider, then scrolls so the previous
                // last row stays in view.
                val prevSize = unitEvents.size
                val list = events.toMutableList()
                addDayDividerIfNeeded(list)
                unitEvents.addAll(list)
                val layoutManager = binding.eventsRecyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(prevSize - 1, ViewUtils.dpToPx(70f))
            }
        }

        // A bottom load from a negative offset moves dayIndex one day toward 0.
        if (isLoadingBottom && dayIndex < 0) {
            dayIndex++
        }

        // The first row's endpoints become the first trip's start and the last trip's end within
        // this batch only. Either one is kept unchanged when no trip supplies it. A day loaded
        // into an emptied list may bring no rows at all.
        unitEvents.firstOrNull()?.from?.let {

            val localTime = it.timeMs

            if (unitEvents[0].distanceWithMetrics != null) {
                var ftotal: Point? = null
                var ttotal: Point? = null
                events.forEach { event ->
                    if (EventType.fromCode(event.type) == EventType.TRIP) {
                        if (ftotal == null) ftotal = event.from
                        ttotal = event.to
                    }
                }
                ftotal?.let { unitEvents[0].from = it }
                ttotal?.let { unitEvents[0].to = it }
            }
        }
        eventsListAdapter.setEvents(unitEvents)

        // Flags are cleared only after the merge, so scroll callbacks fired by the scrolls above
        // cannot start another load.
        isLoadingBottom = false
        isLoadingTop = false
        updateLoadingState(false, false)
        setDateLoading(false)
    }

    fun openEventDetails(event: UnitEvent) {
        // Trips and totals with no track are not forwarded; a message is shown instead. Every case
        // ends by unlocking the date lock.
        if ((event.type == EventType.TRIP.code || event.type == EventType.TOTAL.code) && event.track.isEmpty()) {
            showMessage(resources!!.getString(R.string.error_drawing_event))
        } else {
            (targetController as? HistoryEventListener)?.onEventSelected(event)
        }
        if (event.type == EventType.TRIP.code) {
            presenter?.trackEvent("history_tracks_trip")
        }

        if (event.type == EventType.TOTAL.code) {
            presenter?.trackEvent("history_tracks")
        }

        setDateLoading(false)
        if (view == null) return
        ViewUtils.hide(binding.progressBar)
    }

    // Inserts a day divider built from the first event in front of the list
    private fun addDayDividerIfNeeded(list: MutableList<UnitEvent>) {
        if (list.isNotEmpty()) {
            val firstEvent = list.first()
            // A divider is added only when the first event has a non-zero currentDay or a non-zero
            // start time.
            if ((firstEvent.currentDay != null && firstEvent.currentDay != 0L) ||
                (firstEvent.from?.timeMs != null && firstEvent.from?.timeMs != 0L)
            ) {
                // The divider is a copy of the first event with only its type changed, so it keeps
                // that event's day fields.
                list.add(0, EventType.EVENT_DIVIDER.code.let { firstEvent.copy(type = it) })
            }
        }
    }

    fun setPendingScroll(pendingScroll: Boolean) {
        this.pendingScroll = pendingScroll
    }

    /**
     * Stores the sub-row index that onGlobalLayout passes to scrollToEventWithOffset; null selects
     * plain row centring.
     */
    fun setPendingScrollIndex(pendingScrollIndex: Int?) {
        this.scrollTargetOffset = pendingScrollIndex
    }

    fun setScrollTargetIndex(scrollTargetIndex: Int?) {
        this.scrollTargetIndex = scrollTargetIndex
    }

    /**
     * Runs after every layout pass. pendingScroll limits the replay to once per selection, and
     * scrolling here arms layoutChangeListener again.
     */
    override fun onGlobalLayout() {
        if (view == null) return
        val recyclerView = binding.eventsRecyclerView
        val targetIndex = scrollTargetIndex
        if (targetIndex != null && pendingScroll) {
            if (scrollTargetOffset != null) {
                scrollToEventWithOffset(targetIndex, scrollTargetOffset, recyclerView)
            } else {
                scrollToEvent(targetIndex, recyclerView)
            }
            pendingScroll = false
        }
    }

    override fun onRetry() {
        updateLoadingState(true)
        presenter.loadHistory(unitId)
    }

    /**
     * Writing args first means a recreated controller reopens the newly picked unit.
     */
    override fun onUnitPicked(unitId: Long, unitName: String) {
        args.putLong(UNIT_ID, unitId)
        args.putString(UNIT_NAME, unitName)
        this.unitId = unitId
        this.unitName = unitName
        updateLoadingState(true)
        presenter.selectUnit(unitId)
        presenter.loadHistory(unitId)
    }

    override fun onCancelled() {
        eventsListAdapter.deselectCurrent()
    }

    /**
     * Full reset for a new history: calendar and presenter go back to day 0 and every counter and
     * flag is cleared.
     */
    override fun appendEvents(events: List<UnitEvent>) {
        calendarAdapter?.scrollToOffset(0)
        presenter.setDayOffset(0)
        unitEvents.clear()
        if (events.isEmpty()) {
            // An empty result becomes a single row of type -1, which keeps unitEvents[0] valid
            // below.
            unitEvents.add(UnitEvent(type = -1))
        } else {
            unitEvents.addAll(events)
        }

        unitEvents[0].from?.let {
            val localTime = it.timeMs
            if (unitEvents[0].distanceWithMetrics != null) {
                var ftotal: Point? = null
                var ttotal: Point? = null
                // Unlike in showEvents, the whole list is scanned, and from and to are overwritten
                // even when no trip row exists.
                unitEvents.forEach { event ->
                    if (EventType.fromCode(event.type) == EventType.TRIP) {
                        if (ftotal == null) ftotal = event.from
                        ttotal = event.to
                    }
                }

                unitEvents[0].from = ftotal
                unitEvents[0].to = ttotal
            }
        }

        eventsListAdapter.setEvents(unitEvents)
        updateLoadingState(false, false)
        isLoadingBottom = false
        isLoadingTop = false
        scrollOffset = 0
        dayIndex = 0
        dayCounter = 0

        // Shows the calendar strip and its divider.
        ViewUtils.show(calendarRecyclerView!!)
        ViewUtils.show(binding.topDivider)
        setDateLoading(false)
    }

    fun openSpeedingDetails(event: UnitEvent?, speeding: UnitEvent) {

        // A speeding row with no track shows the message but is still forwarded. Other types are
        // not forwarded.
        if (speeding.type == EventType.SPEEDING.code && speeding.track.isEmpty()) {
            showMessage(resources!!.getString(R.string.error_drawing_event))
        }

        if (speeding.type == EventType.SPEEDING.code) {
            (targetController as? HistoryEventListener)?.onSpeedingSelected(speeding, event)
        }

        setDateLoading(false)
    }

    companion object {
        /**
         * Bundle keys shared by both constructors and onUnitPicked.
         */
        const val UNIT_ID = "UnitId"
        const val UNIT_NAME = "UnitName"
    }
}
