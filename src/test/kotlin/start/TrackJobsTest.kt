package start

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.tracking.BaseMapController
import app.config.ServerSettings
import app.dialogs.DateTimePickerDialog
import app.trackplayer.PlayerUiEvent
import app.trackplayer.TimelineScale
import app.trackplayer.TrackPlayerController
import app.units3.UnitController
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.jalberix.bravaro.presentation.MainActivity
import mapobjects.EventMarker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import track.TrackController
import clustering.Cluster
import entities.UnitMarker
import track.promo.TrackTutorialController
import java.time.Duration
import java.util.TimeZone

/** The tracks tab, the track player and a unit's history, as a user reaches them. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class TrackJobsTest : OnStubServer() {

    /** The stand-in data's day (its messages run from 00:00 to 23:20 of it, in the user's zone, UTC-3). */
    private val day = 1_797_303_600_000L

    /** The stand-in's day, days back from the server's today (in the user's zone). */
    private val back = ((System.currentTimeMillis() - 10_800_000) / 86_400_000 - (day - 10_800_000) / 86_400_000).toInt()

    private fun MainActivity.roots(): List<RootForTest> {
        val roots = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is RootForTest) roots += view.also { it.measureAndLayoutForTest() }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window.decorView)
        // Its popups (menus), as the window manager holds them.
        @Suppress("UNCHECKED_CAST")
        val global = Class.forName("android.view.WindowManagerGlobal")
        (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>)
            .filter { it !== window.decorView && it.isAttachedToWindow && it.context.owner() === this }.forEach(::walk)
        return roots
    }

    private fun Context.owner(): Context = if (this is ContextWrapper && this !is Activity) baseContext.owner() else this

    private fun RootForTest.nodes() = semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun MainActivity.nodes(): List<SemanticsNode> = roots().flatMap { it.nodes() }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    private fun MainActivity.node(text: String) = nodes().last { text in it.texts() && SemanticsActions.OnClick in it.config }

    private fun MainActivity.tap(text: String) {
        node(text).config[SemanticsActions.OnClick].action!!.invoke()
        settle(500)
    }

    /** Lays out pending Compose content first (a lazy list composes its rows when it is measured). */
    private fun MainActivity.shows(text: String): Boolean {
        nodes()
        return screenTexts(this).any { it == text }
    }

    /** A finger's tap on the last node showing [text] (AppButton reacts to presses, not to a click action). */
    private fun MainActivity.press(text: String) {
        val root = roots().last { r -> r.nodes().any { text in it.texts() } }
        val at = root.nodes().last { text in it.texts() }.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        for ((action, delay) in listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 100L)) {
            (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time + delay, action, at.x, at.y, 0))
            settle(if (delay == 0L) 100 else 600)
        }
    }

    /** Sets the interval as the date-time picker reports it. */
    private fun MainActivity.pickInterval(from: Long, to: Long) {
        navigationState.dispatch(DateTimePickerDialog.OnDateTimeChangedEvent(true, from))
        navigationState.dispatch(DateTimePickerDialog.OnDateTimeChangedEvent(false, to))
        settle()
    }

    private fun MainActivity.openPlayer(): TrackPlayerController {
        assertTrue(openTab(9) is TrackController)
        settleUntil { shows("Not set") }
        tap("Not set")
        settleUntil { shows("Truck 01") }
        tap("Truck 01")
        settleUntil { shows("Truck 01") && shows("SHOW TRACK") }
        pickInterval(day, day + 86_399_999)
        press("SHOW TRACK")
        settleUntil { top() is TrackPlayerController }
        return top() as TrackPlayerController
    }

    /** Lets frames come each 20 ms of the main thread's clock: the playback and the menus animate on them. */
    private fun frames() {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20))
    }

    /** Frames as Robolectric starts them, for the next test: the frame asked for last must come, or none would come after it. */
    @After
    fun framesAsBefore() {
        ShadowChoreographer.setPaused(false)
        settle()
        ShadowChoreographer.reset()
    }

    /** The player with its timeline built, frames running as [frames] sets them. */
    private fun MainActivity.playerReady(): TrackPlayerController {
        val player = openPlayer()
        settleUntil { player.viewModel?.readOnlyStateFlow?.value?.timelineElements?.isNotEmpty() == true }
        frames()
        return player
    }

    @Test
    fun tracksTabRefusesAnEmptyUnitThenBuildsTheTrackOfThePickedUnitAndInterval() {
        val activity = signedIn().get()
        assertTrue(activity.openTab(9) is TrackController)
        settleUntil { activity.shows("Not set") }
        assertTrue(activity.nodes().single { "SHOW TRACK" in it.texts() }.config.contains(SemanticsProperties.Disabled))
        // The interval card's texts have room beside its icon.
        val interval = activity.getString(R.string.reports_interval)
        assertTrue(activity.nodes().first { interval in it.texts() }.boundsInRoot.width > 0f)

        activity.tap("Speeding")
        val player = activity.openPlayer()
        val parameters = player.parameters!!
        assertEquals(201L, parameters.unitId)
        assertEquals(day, parameters.fromInMs)
        assertFalse(track.ui.TrackEventType.SPEEDING in parameters.trackEventMarkers)
        assertTrue(parameters.trackInfo.messagesCount!! > 0)
    }

    @Test
    fun thePlayerDrawsTheTrackShowsItsTimelineAndParametersPlaysAndSeeks() {
        val activity = signedIn().get()
        val player = activity.openPlayer()
        settleUntil { player.viewModel?.readOnlyStateFlow?.value?.timelineElements?.isNotEmpty() == true && player.map?.polylines?.isNotEmpty() == true }
        val viewModel = player.viewModel!!
        val state = { viewModel.readOnlyStateFlow.value }
        assertEquals(24, state().timelineElements.size)
        assertTrue(player.map!!.polylines.isNotEmpty())
        // The unit parameters card: the track's mileage.
        assertTrue(activity.shows("25.65 km"))

        viewModel.onUiEvent(PlayerUiEvent.StartPlayback)
        settle()
        assertTrue(state().isTrackPlaybackStarted)
        viewModel.onUiEvent(PlayerUiEvent.StopPlayback)
        // The timeline reports where it stands: 30 minutes into its ninth hour.
        viewModel.onUiEvent(PlayerUiEvent.Seek(8, 30))
        settleUntil { state().trackPlaybackPoint != null }
        assertEquals(state().timelineElements[8].startTime + 30 * 60_000, state().trackPlaybackTimeInMs)
        assertTrue(state().trackPlaybackPoint != null)
        // The point came from a background load: its screen update must land before the test ends.
        settle()
    }

    @Test
    fun playbackRunsAtTheSpeedPickedAndTheMovingStatusFollowsThePoint() {
        val activity = signedIn().get()
        val viewModel = activity.playerReady().viewModel!!
        val state = { viewModel.readOnlyStateFlow.value }
        // The moving-status bar: the first trip's hour in its speed colours (64 and 52 km/h), the parked hour after it standing.
        assertEquals(listOf("9f28b4", "2598f3"), state().timelineElements[8].positions.filter { it.width > 0 }.map { it.speed })
        assertEquals(setOf("00c2db"), state().timelineElements[10].positions.filter { it.width > 0 }.map { it.speed }.toSet())

        activity.tap("x100")
        activity.tap("x500")
        assertTrue(activity.shows("x500"))
        // From the first parking (09:20, the trip's last point at 71 km/h), played past 10:00 where the unit stands.
        viewModel.onUiEvent(PlayerUiEvent.NextEvent)
        settleUntil { activity.shows("71 km/h") }
        viewModel.onUiEvent(PlayerUiEvent.StartPlayback)
        settle()
        // The day's 1439 minutes at x500 take 172.68 s; at x200 431.7 s.
        assertEquals(172_680.0, state().trackPlaybackDurationInMs.toDouble(), 5.0)
        settleUntil { state().trackPlaybackTimeInMs > day + 10 * 3_600_000 && activity.shows("0 km/h") }
        assertTrue(activity.shows("0 km/h"))
        assertEquals("00c2db", state().speedColorInHex)
        viewModel.onUiEvent(PlayerUiEvent.DecreaseSpeed)
        settle()
        assertEquals(431_700.0, state().trackPlaybackDurationInMs.toDouble(), 5.0)
        assertTrue(activity.shows("x200"))
        viewModel.onUiEvent(PlayerUiEvent.StopPlayback)
        settle()
    }

    @Test
    fun theTrackEventsStandOnTheTimelineStepNextAndBackAndListInAllEvents() {
        val activity = signedIn().get()
        val viewModel = activity.playerReady().viewModel!!
        val state = { viewModel.readOnlyStateFlow.value }
        val at = { minute: Int -> day + minute * 60_000L }
        // The parkings after each trip (09:20, 15:20), the fuel filling and the speeding, these two on the hour.
        assertEquals(listOf(9 to 20, 12 to 0, 14 to 0, 15 to 20), state().timelineElements.flatMapIndexed { index, element -> element.events.map { index to it.start } })

        viewModel.onUiEvent(PlayerUiEvent.NextEvent)
        settleUntil { state().trackPlaybackTimeInMs == at(560) }
        viewModel.onUiEvent(PlayerUiEvent.NextEvent)
        settleUntil { state().trackPlaybackTimeInMs == at(720) }
        viewModel.onUiEvent(PlayerUiEvent.PreviousEvent)
        settleUntil { state().trackPlaybackTimeInMs == at(560) }
        assertEquals(at(560), state().trackPlaybackTimeInMs)

        // The player's menu: its button is the screen's last one without a text.
        activity.nodes().last { SemanticsActions.OnClick in it.config && it.texts().isEmpty() }.config[SemanticsActions.OnClick].action!!.invoke()
        settle(500)
        activity.tap("All events")
        settleUntil { activity.shows("15 December 2026") }
        // The parkings and, between them, the noon fuel filling and the second trip's speeding over the unit's 80 km/h;
        // the unit's two registered events (09:20 and 12:00) with their texts.
        assertTrue(activity.shows("All events") && activity.shows("6") && activity.shows("Time: 15 Dec 2026 09:20:00"))
        assertTrue(activity.shows("Speeding: 95 km/h") && activity.shows("Fuel filling: 60 l"))
        assertTrue(activity.shows("Time: 15 Dec 2026 12:00:00") && activity.shows("Sensor: Fuel level") && activity.shows("Volume: 60 l"))
        assertTrue(activity.shows("Time: 15 Dec 2026 14:00:00") && activity.shows("Speed limit: 80 km/h") && activity.shows("Exceeded by: 15 km/h"))
        assertTrue(activity.shows("Duration: 4 h 40 min"))
        // Picking one goes back to the player, at the event.
        activity.tap("Time: 15 Dec 2026 15:20:00")
        settleUntil { state().trackPlaybackTimeInMs == at(920) && state().trackPlaybackPoint?.time == at(920) / 1000 }
        assertEquals(at(920) / 1000, state().trackPlaybackPoint?.time)
        assertEquals(at(920), state().selectedEvent?.from?.timeMs)
        assertFalse(activity.shows("All events"))
    }

    @Test
    fun zoomChangesTheTimelineScaleAndKeepsThePlaybackTime() {
        val activity = signedIn().get()
        val viewModel = activity.playerReady().viewModel!!
        val state = { viewModel.readOnlyStateFlow.value }
        val parking = day + 560 * 60_000L
        viewModel.onUiEvent(PlayerUiEvent.NextEvent)
        settleUntil { state().trackPlaybackTimeInMs == parking }
        assertFalse(activity.shows("09:30"))

        // Out: 2 dp a minute, a time label each half hour.
        viewModel.onUiEvent(PlayerUiEvent.ZoomOut)
        settleUntil { !state().isZooming && activity.shows("09:30") }
        assertEquals(TimelineScale.X2, state().zoom)
        assertEquals(120, state().timelineElements[1].widthInDp)
        assertTrue(activity.shows("09:30"))
        assertEquals(parking, state().trackPlaybackTimeInMs)

        viewModel.onUiEvent(PlayerUiEvent.ZoomIn)
        settleUntil { !state().isZooming && !activity.shows("09:30") }
        assertEquals(TimelineScale.X1, state().zoom)
        assertEquals(60, state().timelineElements[1].widthInDp)
        assertEquals(parking, state().trackPlaybackTimeInMs)
    }

    @Test
    fun spreadingTwoFingersOnTheTimelineWidensItsScale() {
        val activity = signedIn().get()
        activity.playerReady()
        settle(500)
        assertFalse(activity.shows("00:30"))
        activity.pinch("01:00", 50f, 250f)
        settleUntil { activity.shows("00:30") }
        assertTrue(activity.shows("00:30"))
    }

    /** Two fingers on the timeline's row of [label], [from] px either side of the screen's centre, moving to [to] px. */
    private fun MainActivity.pinch(label: String, from: Float, to: Float) {
        val root = roots().last { r -> r.nodes().any { label in it.texts() } }
        val y = root.nodes().last { label in it.texts() }.boundsInRoot.center.y
        val x = (root as View).width / 2f
        val time = SystemClock.uptimeMillis()
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun send(after: Long, action: Int, count: Int, half: Float) {
            val at = Array(count) { MotionEvent.PointerCoords().apply { this.x = x + if (it == 0) -half else half; this.y = y; pressure = 1f; size = 1f } }
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + after, action, count, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0))
            settle(60)
        }
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(0, MotionEvent.ACTION_DOWN, 1, from)
        send(20, MotionEvent.ACTION_POINTER_DOWN or second, 2, from)
        for (step in 1..5) send(20L + step * 20, MotionEvent.ACTION_MOVE, 2, from + (to - from) * step / 5)
        send(140, MotionEvent.ACTION_POINTER_UP or second, 2, to)
        send(160, MotionEvent.ACTION_UP, 1, to)
        settle(500)
    }

    @Test
    fun unitHistoryShowsAChosenDayOfTripsWithTotalsThenTheNextDay() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        activity.chooseDay(back)
        // The day's trips (mileage, top speed) and its total: 17 km driven in 2 h 40 min.
        val dayTexts = listOf("8.55 km", "95 km/h", "71 km/h", "17 km", "2 h 40 min")
        settleUntil { events.rows().flatten().containsAll(dayTexts) }
        assertTrue(events.rows().flatten().containsAll(dayTexts))
        // Paging on from the day's end brings in the next day's rows after the day's total.
        events.scrollToPosition(events.adapter!!.itemCount - 1)
        val nextDay = { events.rows().let { rows -> rows.indexOfFirst { "17 km" in it }.let { it >= 0 && it < rows.size - 1 } } }
        settleUntil(nextDay)
        assertTrue(nextDay())
        settle()
    }

    @Test
    fun aParkingOfTheUnitHistoryOpensOnTheUnitMap() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        activity.chooseDay(back)
        settleUntil { events.rows().any { "9:20 AM" in it } }
        val parking = events.rows().indexOfFirst { "9:20 AM" in it }
        events.scrollToPosition(parking)
        settle()
        events.findViewHolderForAdapterPosition(parking)!!.itemView.performClick()
        // The unit screen's map marks where the truck stood from 9:20.
        val map = activity.unitMap()
        val marked = { map.markers.any { it.tag is EventMarker && it.position == LatLng(-29.9246, -51.1777) } }
        settleUntil(marked)
        assertTrue(marked())
        settle()
    }

    @Test
    fun unitHistoryShowsTheDayInTheUsersZoneWhateverTheDevicesZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        val activity = signedIn().get()
        val events = activity.unitHistory()
        activity.chooseDay(back)
        // The first parking: 09:20 in the user's zone (tz -10800), 12:20 on the device's clock.
        settleUntil { events.rows().any { "9:20 AM" in it } }
        assertTrue(events.rows().any { "9:20 AM" in it })
        settle()
    }

    @Test
    fun unitHistoryFollowsAnotherUnitPickedOnTheUnitMap() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        // The unit screen's map draws the units, Truck 02 among them.
        val map = activity.unitMap()
        val drawn = { map.markers.flatMap { (it.tag as? Cluster<*>)?.items ?: listOf(it.tag) }.any { (it as? UnitMarker)?.unitId == 202L } }
        settleUntil(drawn)
        assertTrue(drawn())
        // As the unit screen's map reports a tapped unit marker; the history reloads for that unit.
        (activity.top() as UnitController).onUnitClick(202L, "Truck 02")
        val progress = activity.findViewById<View>(R.id.progressbarTop)!!
        settleUntil { progress.visibility != View.VISIBLE }
        activity.chooseDay(back)
        // Truck 02's day: 23 km driven in 3 h 20 min.
        settleUntil { events.rows().flatten().containsAll(listOf("23 km", "3 h 20 min")) }
        assertTrue(events.rows().flatten().containsAll(listOf("23 km", "3 h 20 min")))
        settle()
    }

    @Test
    fun unitHistoryRetriesADayThatFailedToLoad() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        val progress = activity.findViewById<View>(R.id.progressbarTop)!!
        server.stop()
        activity.chooseDay(back)
        // The failed load ends its progress and leaves the calendar open to a second tap.
        settleUntil { progress.visibility != View.VISIBLE }
        ServerSettings.baseUrl = server.start()
        activity.chooseDay(back)
        settleUntil { events.rows().flatten().contains("17 km") }
        assertTrue(events.rows().flatten().contains("17 km"))
        settle()
    }

    @Test
    fun aTotalRowReusedForADayWithoutTripsShowsNoFiguresOfTheDayBefore() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        val adapter = events.adapter!!
        activity.chooseDay(back)
        settleUntil { events.rows().any { "17 km" in it } }
        val dayTotal = events.rows().indexOfFirst { "17 km" in it }
        val row = adapter.createViewHolder(events, adapter.getItemViewType(dayTotal)).also { adapter.bindViewHolder(it, dayTotal) }
        // The day before has no trips: its total, bound to the row the list reuses, shows no figures.
        activity.chooseDay(back + 1)
        val noData = { events.rows().indexOfFirst { it.isNotEmpty() && it.all(String::isEmpty) } }
        settleUntil { noData() >= 0 }
        adapter.bindViewHolder(row, noData())
        assertFalse(row.itemView.texts().any { it == "17 km" || it == "2 h 40 min" })
        settle()
    }

    /** Truck 01's unit screen, reached from the monitoring tab, on its history page: the history's list. */
    private fun MainActivity.unitHistory(): RecyclerView {
        openTab(7)
        settleUntil { screenTexts(this).contains("Truck 01") }
        findViewById<RecyclerView>(R.id.unitsRecyclerView)!!.findViewHolderForItemId(201L)!!.itemView.performClick()
        settleUntil { top() is UnitController }
        top().view!!.find<ViewPager>().currentItem = 1
        settle(2000)
        return findViewById(R.id.eventsRecyclerView)!!
    }

    /** Taps the calendar's day [back] days before the server's today. */
    private fun MainActivity.chooseDay(back: Int) {
        val calendar = findViewById<RecyclerView>(R.id.calendarList)!!
        assertTrue(calendar.height > 0)
        calendar.scrollToPosition(back)
        settle()
        calendar.findViewHolderForAdapterPosition(back)!!.itemView.performClick()
    }

    /** Each row's texts as the list binds them (paging to the days around may scroll rows out of view). */
    private fun RecyclerView.rows(): List<List<String>> = adapter!!.let { adapter ->
        (0 until adapter.itemCount).map { adapter.createViewHolder(this, adapter.getItemViewType(it)).also { holder -> adapter.bindViewHolder(holder, it) }.itemView.texts() } }

    /** The stand-in Google map of the unit screen's map, once the map has been handed over. */
    private fun MainActivity.unitMap(): GoogleMap {
        val map = { ((top() as UnitController).field("unitMapController") as BaseMapController).googleMap() }
        settleUntil { map() != null }
        return map()!!
    }

    @Test
    fun trackTutorialPagesThroughToStartWork() {
        val activity = signedIn().get()
        val tutorial = TrackTutorialController()
        // Its animations loop: frames come each 100 ms of the main thread's clock, which runs in steps.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        activity.router.pushController(RouterTransaction.with(tutorial))
        repeat(3) {
            steps()
            activity.node("Next").config[SemanticsActions.OnClick].action!!.invoke()
        }
        steps()
        activity.node("Start work").config[SemanticsActions.OnClick].action!!.invoke()
        steps()
        assertFalse(tutorial in activity.router.backstack.map { it.controller })
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theHistoryRowsKeepTheirTextsApart() {
        val activity = signedIn().get()
        val events = activity.unitHistory()
        activity.chooseDay(back)
        settleUntil { events.rows().flatten().contains("95 km/h") }
        val adapter = events.adapter!!
        for (position in 0 until adapter.itemCount) {
            val row = adapter.createViewHolder(events, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView as ViewGroup
            row.measure(View.MeasureSpec.makeMeasureSpec(events.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            row.layout(0, 0, row.measuredWidth, row.measuredHeight)
            // Texts side by side on one line stand apart.
            val boxes = row.textViews().filter { it.isShown && it.text.isNotEmpty() }.map { view -> android.graphics.Rect(0, 0, view.width, view.height).also { row.offsetDescendantRectToMyCoords(view, it) } }
            for (a in boxes) for (b in boxes) if (a.left < b.left && a.top < b.bottom && b.top < a.bottom) assertTrue("${row.texts()}", b.left > a.right)
        }
    }

    private fun View.textViews(): List<TextView> = if (this is TextView) listOf(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).textViews() } }.orEmpty()

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    fun theTrackTutorialDescriptionStandsAboveTheSkipAndNextBarOnASmallScreen() {
        val activity = signedIn().get()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        activity.router.pushController(RouterTransaction.with(TrackTutorialController()))
        steps()
        val description = activity.getString(R.string.speed_based_track_coloring_hint)
        val bottom = activity.nodes().last { description in it.texts() }.boundsInRoot.bottom
        assertTrue(bottom <= activity.node("Skip").boundsInRoot.top)
        // Skipped, so that its looping animation stops.
        activity.node("Skip").config[SemanticsActions.OnClick].action!!.invoke()
        steps()
    }

    private fun steps() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun View.texts(): List<String> = if (this is TextView) listOf(text.toString())
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).texts() } }.orEmpty()

    private inline fun <reified V : View> View.find(): V = findIn(this, V::class.java)!!

    private fun <V : View> findIn(view: View, type: Class<V>): V? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findIn(group.getChildAt(it), type) } }
}
