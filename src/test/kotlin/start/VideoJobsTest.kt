/*
 * Drives the video screens of a signed-in MainActivity end to end under Robolectric against the
 * test server: the unit list and its search, a unit's live streams with full screen and stream
 * settings, its small map, its files by day and tag with deletion, and its archive player. Each
 * test signs in, reaches the unit through videoList and openUnit, and then works one of its tabs,
 * read through tab(), by clicking views. Loads finish asynchronously, so every step is followed by
 * settle or settleUntil. Times derive from recorded, the recording's start in epoch seconds,
 * turned into the server's days and hours through zone.
 */
package start

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ScrollView
import android.widget.TextView
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import android.content.DialogInterface
import android.widget.CompoundButton
import android.widget.TimePicker
import android.widget.CalendarView
import android.widget.VideoView
import com.google.gson.JsonParser
import entities.UnitMarker
import app.tracking.BaseMapController
import app.video.UnitVideoFragment
import java.util.Calendar
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import app.config.ServerSettings
import app.di.AppGraph
import app.streaming.StreamFullScreenFragment
import app.video.VideoTimelineFragment
import app.videofiles.VideoFilesFragment
import com.jalberix.bravaro.App
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.shadows.ShadowDialog
import app.streaming.StreamsFragment
import app.video.VideoUnitTabsController
import br.rastreasul.rastreasul.R
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SearchView
import com.jalberix.bravaro.presentation.support.views.streaming.StreamingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welmerix.WelmeRixFragment

/** The video jobs as a user reaches them from the video tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest : OnStubServer() {

    /**
     * Opens the activity's tab at index 8, which the cast expects to hold a WelmeRixFragment, and
     * waits until its adapter has at least one row, so callers can read or click rows at once.
     */
    private fun videoList(activity: MainActivity): WelmeRixFragment {
        val list = activity.openTab(8) as WelmeRixFragment
        settleUntil { list.welmeRixListAdapter.itemCount > 0 }
        return list
    }

    /** The unit screen of the video list's only unit, on its live tab. */
    private fun openUnit(activity: MainActivity): VideoUnitTabsController {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the !! fails
        // fast if the first row is not on screen yet.
        videoList(activity).view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settleUntil { activity.top() is VideoUnitTabsController }
        // The further second of settling gives the pushed controller's child tab time to load
        // before callers read it.
        settle(1000)
        return activity.top() as VideoUnitTabsController
    }

    /**
     * The controller on top of the backstack of the unit's first child router; null while that
     * backstack is empty.
     */
    private fun VideoUnitTabsController.tab(): Any? = childRouters.first().backstack.lastOrNull()?.controller

    @Test
    fun theVideoListShowsTheUnitsWithCamerasAndItsSearchFiltersThem() {
        val activity = signedIn().get()
        val list = videoList(activity)
        // dropWhile skips every text before the unit's name, so the check holds wherever the row
        // sits, as long as the very next text in screenTexts order is "1".
        assertEquals(listOf("Van 03", "1"), screenTexts(activity).dropWhile { it != "Van 03" }.take(2))

        list.view!!.findViewById<SearchView>(R.id.searchView)!!.setText("truck")
        // A term matching no unit must leave the adapter empty once the search has had half a
        // second to apply.
        settle(500)
        assertEquals(0, list.welmeRixListAdapter.itemCount)
        // The lower-case term must still keep the single unit, so the filter is expected to ignore
        // case.
        list.view!!.findViewById<SearchView>(R.id.searchView)!!.setText("van")
        settle(500)
        assertEquals(1, list.welmeRixListAdapter.itemCount)
    }

    @Test
    fun liveStreamsPlayGoFullScreenAndBackAndTheirSettingsHideACamera() {
        val activity = signedIn().get()
        val unit = openUnit(activity)
        val streams = unit.tab() as StreamsFragment
        val grid = streams.view!!.findViewById<RecyclerView>(R.id.streamsRecycler)!!
        // The stream grid fills asynchronously, so its first holder is read only once the adapter
        // has an item.
        settleUntil { grid.adapter!!.itemCount > 0 }
        val stream = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<StreamingView>(R.id.streamView)!!
        // Starts the first cell's stream for item 203 with an empty callback; the link arrives
        // later, hence the wait on streamLink.
        stream.toggleStream(1, 203) {}
        settleUntil { stream.streamLink != null }
        // The link must lie under the server's streams path for item 203; the link itself serves
        // as the failure message.
        assertTrue(stream.streamLink!!, stream.streamLink!!.startsWith(ServerSettings.baseUrl + "/v1/streams/203/"))

        // Two synthetic taps at the cell's centre must open the stream full screen, and Back must
        // pop it and leave the grid visible again.
        stream.doubleTap()
        settle(1000)
        assertTrue(activity.top() is StreamFullScreenFragment)
        activity.onBackPressed()
        settle(1000)
        assertTrue(activity.top() is VideoUnitTabsController)
        assertEquals(View.VISIBLE, grid.visibility)

        // Fires the toolbar's stream settings item as a menu click would.
        unit.view!!.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.stream_settings, 0)
        settle(500)
        // Unchecking the box at index 1 and saving must return to the unit screen with the grid
        // holding no items.
        val boxes = activity.top().view!!.findViewById<LinearLayout>(R.id.checkBoxesLinearLayout)!!
        (boxes.getChildAt(1) as CheckBox).isChecked = false
        activity.top().view!!.findViewById<View>(R.id.saveButton)!!.performClick()
        settle(1000)
        assertTrue(activity.top() is VideoUnitTabsController)
        assertEquals(0, grid.adapter!!.itemCount)
    }

    @Test
    fun theStreamSettingsPushedOverTheUnitHideItUnderTheThemesBackground() {
        val activity = signedIn().get()
        openUnit(activity).view!!.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.stream_settings, 0)
        settle(500)
        // Alpha 255 is fully opaque, so nothing of the unit screen beneath shows through the
        // settings screen.
        assertEquals(255, (activity.top().view!!.background as ColorDrawable).alpha)
    }

    @Test
    fun theUnitsMapBesideItsStreamsShowsItsMarker() {
        val activity = signedIn().get()
        val streams = openUnit(activity).tab() as StreamsFragment
        // The small map fills asynchronously, so the test waits for any marker; distinct() then
        // collapses markers sharing a latitude, so the check is that every marker sits at
        // -29.9443.
        settleUntil { streams.mapMarkers().isNotEmpty() }
        assertEquals(listOf(-29.9443), streams.mapMarkers().map { it.position.latitude }.distinct())
    }

    /** The markers on the small map of a screen (its map controller's stand-in Google map). */
    private fun Any.mapMarkers() = (field("mapController") as BaseMapController?)?.googleMap()?.markers.orEmpty()

    /**
     * Sends two tap gestures to the view's centre: each DOWN/UP pair has its own downTime (0 and
     * 150 ms after now), each UP follows its DOWN by 50 ms, and the second DOWN comes 150 ms after
     * the first, close enough for the pair to read as a double tap.
     */
    private fun View.doubleTap() {
        val t = SystemClock.uptimeMillis()
        for ((down, at, action) in listOf(Triple(0L, 0L, MotionEvent.ACTION_DOWN), Triple(0L, 50L, MotionEvent.ACTION_UP),
                Triple(150L, 150L, MotionEvent.ACTION_DOWN), Triple(150L, 200L, MotionEvent.ACTION_UP)))
            dispatchTouchEvent(MotionEvent.obtain(t + down, t + at, action, width / 2f, height / 2f, 0))
    }

    @Test
    fun theFilesOfAChosenDayListByTagAndTheSelectedOnesAreDeleted() {
        val activity = signedIn().get()
        val unit = openUnit(activity)
        // The tab at index 2 is the one the cast below expects to be VideoFilesFragment; 1.5 s
        // lets it load.
        unit.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        settle(1500)
        val files = unit.tab() as VideoFilesFragment
        // The calendar runs back from today on the server's clock.
        val offset = zone(activity).getOffset(recorded * 1000) / 1000
        // Both instants are shifted by the same offset and floored to day numbers. With offset 0,
        // now at second 1,000,000 (day 11) and recorded at 900,000 (day 10), daysBack is 1, the
        // calendar position one day back from today.
        val daysBack = ((System.currentTimeMillis() / 1000 + offset) / 86400 - (recorded + offset) / 86400).toInt()
        // The calendar must have a laid-out height, or scrolling and finding its holders would
        // fail.
        assertTrue(files.view!!.findViewById<View>(R.id.calendarVideoFiles)!!.height > 0)
        // Scrolling first binds the day's holder, so findViewHolderForAdapterPosition returns it
        // instead of null.
        files.view!!.findViewById<RecyclerView>(R.id.calendarVideoFiles)!!.apply { scrollToPosition(daysBack); settle() }
            .findViewHolderForAdapterPosition(daysBack)!!.itemView.performClick()
        val list = files.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        // The day may be today's, which the calendar has loaded already: the tap loads it again.
        val loading = files.view!!.findViewById<View>(R.id.progressBar)!!
        // Waiting for the progress bar to go as well as for rows makes sure the list read next is
        // the one the tap loaded.
        settleUntil { list.adapter!!.itemCount > 0 && loading.visibility == View.GONE }
        assertEquals(View.GONE, loading.visibility)
        assertTrue(screenTexts(activity).contains("road_1000.mp4"))
        // The tag picker offers the files' own tags; the file is kept under its tag.
        files.view!!.findViewById<View>(R.id.tagLabel)!!.performClick()
        settle()
        // A ScrollView holds a single child; here it is a LinearLayout with one TextView per
        // option, "All tags" first and then the tags found in the files.
        val tags = (activity.top().view as ScrollView).getChildAt(0) as LinearLayout
        assertEquals(listOf("All tags", "event"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        // Picking "event" must narrow the list to the one file under that tag.
        tags.getChildAt(1).performClick()
        settle(500)
        assertEquals(1, list.adapter!!.itemCount)

        // Opening the file row pushes a second files screen, from app.videofiles2, where files are
        // selected and deleted.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(1000)
        val fileList = activity.top() as app.videofiles2.VideoFilesFragment
        fileList.view!!.findViewById<CompoundButton>(R.id.selectAll)!!.isChecked = true
        // Deleting the selection raises a confirmation dialog, which the positive button confirms.
        fileList.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends when the empty-state text shows; after clearing selectAll the list must be
        // empty and the deletion progress bar gone.
        settleUntil { fileList.view!!.findViewById<View>(R.id.noDataTextView)!!.visibility == View.VISIBLE }
        fileList.view!!.findViewById<CompoundButton>(R.id.selectAll)!!.isChecked = false
        assertEquals(0, fileList.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!.adapter!!.itemCount)
        assertEquals(View.GONE, fileList.view!!.findViewById<View>(R.id.deleteFilesProgressBar)!!.visibility)
    }

    /** The archive tab with the recording's day and its hour (h:00 to h+1:00) chosen, as the user chooses them. */
    private fun archiveOfTheRecordedHour(activity: MainActivity): VideoTimelineFragment {
        val unit = openUnit(activity)
        unit.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settle(1500)
        val archive = unit.tab() as VideoTimelineFragment
        // The interval label opens a date picker. The day is built in the server zone from
        // recorded, so the date and hour chosen are those the server's clock shows for the
        // recording.
        archive.view!!.findViewById<View>(R.id.intervalLabel)!!.performClick()
        settle()
        val day = Calendar.getInstance(zone(activity)).apply { timeInMillis = recorded * 1000 }
        // tapDay reports the day to the picker's date listener, and the confirm button closes the
        // picker.
        activity.top().view!!.findViewById<CalendarView>(R.id.datePicker)!!.tapDay(day)
        activity.top().view!!.findViewById<View>(R.id.confirmButton)!!.performClick()
        settle()
        // h is the recording's hour on the server clock. Start and end are set label by label
        // through the same time picker, each confirmed before the next label is clicked.
        val h = day.get(Calendar.HOUR_OF_DAY)
        for ((label, hour) in listOf(R.id.startText to h, R.id.endText to h + 1)) {
            archive.view!!.findViewById<View>(label)!!.performClick()
            settle()
            activity.top().view!!.findViewById<TimePicker>(R.id.timePicker)!!.apply { this.hour = hour; minute = 0 }
            activity.top().view!!.findViewById<View>(R.id.confirmButton)!!.performClick()
            settle()
        }
        return archive
    }

    @Test
    fun theArchivePlaysTheUnitsRecordingOfTheChosenDayAndInterval() {
        // launched is the activity controller, kept so the test can pause, resume and save the
        // activity later.
        val launched = signedIn()
        val activity = launched.get()
        val archive = archiveOfTheRecordedHour(activity)
        // The chosen hours show, and the apply button says what it does.
        assertTrue(archive.view!!.findViewById<TextView>(R.id.endText)!!.text.contains(":00"))
        assertEquals(activity.getString(R.string.work_list_apply), archive.view!!.findViewById<TextView>(R.id.applyButton)!!.text.toString())
        archive.view!!.findViewById<View>(R.id.applyButton)!!.performClick()
        settleUntil { activity.top() is UnitVideoFragment }

        val player = activity.top() as UnitVideoFragment
        // Tapping play makes the player set its video URI; the shadow's videoURIString stays null
        // until then.
        player.view!!.findViewById<View>(R.id.playIcon)!!.performClick()
        val video = shadowOf(player.view!!.findViewById<VideoView>(R.id.videoView)!!)
        settleUntil { video.videoURIString != null }
        assertTrue(video.videoURIString, video.videoURIString.startsWith(ServerSettings.baseUrl + "/v1/streams/203/"))
        // Leaving the app with the player open looks the unit's position up at the playback time.
        launched.pause()
        settle()
        launched.resume()
        // The unit was asked for h:00:00 to (h+1):00:59 of the chosen day (a start gets second 0, an end second 59), on its first camera.
        val sid = (App.get(activity).appComponent() as AppGraph).sessionLocal.sid()
        var sent = ""
        // The call runs on its own thread and join() waits for it, so sent holds the whole body
        // before it is parsed.
        Thread {
            // Asks for item 203's messages from time 0 to four days after recorded, a window wide
            // enough to cover the recording; the parameters travel as URL-encoded JSON.
            sent = OkHttpClient().newCall(Request.Builder().url("${ServerSettings.baseUrl}/bravaro/ajax.html?sid=$sid&svc=messages/load_interval&params=" +
                java.net.URLEncoder.encode("{\"itemId\":203,\"timeFrom\":0,\"timeTo\":${recorded + 4 * 86400},\"flags\":1024,\"flagsMask\":65280}", "UTF-8")
            ).build()).execute().body!!.string()
        }.apply { start(); join() }
        // The body carries the app's request as escaped JSON, so the regex matches
        // backslash-quoted start_time and end_time and requires cha_ns 1; with no match, find
        // gives null and the !! fails the test.
        val (from, to) = Regex("""start_time\\":(\d+),\\"end_time\\":(\d+),\\"cha_ns\\":1""").find(sent)!!.destructured
        // 3659 is the hour's 3600 s plus the end's second 59: for recorded 900,000 the expected
        // pair is 900,000 and 903,659.
        assertEquals(listOf(recorded, recorded + 3659), listOf(from.toLong(), to.toLong()))
        // The app comes back after the system let its process go: the player is rebuilt from its saved state.
        val saved = android.os.Bundle().also { launched.saveInstanceState(it) }
        val restored = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        settleUntil { restored.get().top() is UnitVideoFragment }
        assertTrue(restored.get().top() is UnitVideoFragment)
    }

    @Test
    fun thePlayersMapShowsTheUnitWhereItWasAtThePlaybackTime() {
        // Van 03 reported from one place as its recording starts and from another two hours later.
        val day = serverField<Long>("day")
        // The messages are added to item 203 before signedIn, so the app loads them with the unit.
        // Each row starts with its minutes after day, then latitude and longitude.
        serverItem(203L).getAsJsonArray("msgs").apply {
            listOf("[${(recorded - day) / 60},-29.95,-51.0,0,0,0,180.0]", "[${(recorded - day) / 60 + 120},-30.0,-51.1,0,0,0,180.0]").forEach { add(JsonParser.parseString(it)) }
        }
        val activity = signedIn().get()
        archiveOfTheRecordedHour(activity).view!!.findViewById<View>(R.id.applyButton)!!.performClick()
        settleUntil { activity.top() is UnitVideoFragment }
        val player = activity.top() as UnitVideoFragment
        // Only markers tagged UnitMarker count; after one shows, a further second lets later
        // updates apply before the position is read.
        settleUntil { player.mapMarkers().any { it.tag is UnitMarker } }
        settle(1000)
        // Playback starts at recorded, so the unit must stand at the first message's -29.95, -51.0
        // and not at the later -30.0, -51.1.
        assertEquals(listOf(-29.95 to -51.0), player.mapMarkers().filter { it.tag is UnitMarker }.map { it.position.latitude to it.position.longitude })
    }

    /** The stand-in's cameras recorded yesterday (UTC); Van 03's file starts at 10:00 UTC. */
    private val recorded get() = (System.currentTimeMillis() / 1000 / 86400 - 1) * 86400 + 600 * 60

    /** The zone of the server's clock, as the app keeps it. */
    private fun zone(activity: MainActivity) = (App.get(activity).appComponent() as AppGraph).appPreferences.serverTime.timeZone

    /** A tap on [day] in the calendar: its day picker tells the view's date listener. */
    private fun CalendarView.tapDay(day: Calendar) {
        // Reads CalendarView's private mDelegate and, from it, mOnDateChangeListener, then calls
        // onSelectedDayChange with the year, zero-based month and day of month, as a tap in the
        // picker would report them; a missing field throws NoSuchFieldException.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(this)
        (delegate.javaClass.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate) as CalendarView.OnDateChangeListener)
            .onSelectedDayChange(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    }
}
