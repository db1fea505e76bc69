package start

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import android.content.DialogInterface
import android.widget.CompoundButton
import android.widget.TimePicker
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

    private fun videoList(activity: MainActivity): WelmeRixFragment {
        val list = activity.openTab(8) as WelmeRixFragment
        settleUntil { list.welmeRixListAdapter.itemCount > 0 }
        return list
    }

    /** The unit screen of the video list's only unit, on its live tab. */
    private fun openUnit(activity: MainActivity): VideoUnitTabsController {
        videoList(activity).view!!.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settleUntil { activity.top() is VideoUnitTabsController }
        settle(1000)
        return activity.top() as VideoUnitTabsController
    }

    private fun VideoUnitTabsController.tab(): Any? = childRouters.first().backstack.lastOrNull()?.controller

    @Test
    fun theVideoListShowsTheUnitsWithCamerasAndItsSearchFiltersThem() {
        val activity = signedIn().get()
        val list = videoList(activity)
        assertEquals(listOf("Van 03", "1"), screenTexts(activity).dropWhile { it != "Van 03" }.take(2))

        list.view!!.findViewById<SearchView>(R.id.searchView)!!.setText("truck")
        settle(500)
        assertEquals(0, list.welmeRixListAdapter.itemCount)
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
        settleUntil { grid.adapter!!.itemCount > 0 }
        val stream = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<StreamingView>(R.id.streamView)!!
        stream.toggleStream(1, 203) {}
        settleUntil { stream.streamLink != null }
        assertTrue(stream.streamLink!!, stream.streamLink!!.startsWith(ServerSettings.baseUrl + "/v1/streams/203/"))

        streams.presenter.startStream(stream.streamLink, 203, 1, "Road/Van 03", streams)
        settle(1000)
        assertTrue(activity.top() is StreamFullScreenFragment)
        activity.onBackPressed()
        settle(1000)
        assertTrue(activity.top() is VideoUnitTabsController)

        unit.view!!.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.stream_settings, 0)
        settle(500)
        val boxes = activity.top().view!!.findViewById<LinearLayout>(R.id.checkBoxesLinearLayout)!!
        (boxes.getChildAt(1) as CheckBox).isChecked = false
        activity.top().view!!.findViewById<View>(R.id.saveButton)!!.performClick()
        settle(1000)
        assertTrue(activity.top() is VideoUnitTabsController)
        assertEquals(0, grid.adapter!!.itemCount)
    }

    @Test
    fun theFilesOfAChosenDayListByTagAndTheSelectedOnesAreDeleted() {
        val activity = signedIn().get()
        val unit = openUnit(activity)
        unit.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(2)!!.select()
        settle(1500)
        val files = unit.tab() as VideoFilesFragment
        // The calendar runs back from today (the user's zone is UTC-3); the stand-in's files are of its data day.
        val daysBack = ((System.currentTimeMillis() / 1000 - 3 * 3600) / 86400 - 1797292800L / 86400).toInt()
        files.view!!.findViewById<RecyclerView>(R.id.calendarVideoFiles)!!.apply { scrollToPosition(daysBack); settle() }
            .findViewHolderForAdapterPosition(daysBack)!!.itemView.performClick()
        val list = files.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!
        settleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(View.GONE, files.view!!.findViewById<View>(R.id.progressBar)!!.visibility)
        assertTrue(screenTexts(activity).contains("road_1000.mp4"))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle(1000)
        val fileList = activity.top() as app.videofiles2.VideoFilesFragment
        fileList.view!!.findViewById<CompoundButton>(R.id.selectAll)!!.isChecked = true
        fileList.view!!.findViewById<View>(R.id.deleteSelected)!!.performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { fileList.view!!.findViewById<View>(R.id.noDataTextView)!!.visibility == View.VISIBLE }
        fileList.view!!.findViewById<CompoundButton>(R.id.selectAll)!!.isChecked = false
        assertEquals(0, fileList.view!!.findViewById<RecyclerView>(R.id.filesRecycler)!!.adapter!!.itemCount)
        assertEquals(View.GONE, fileList.view!!.findViewById<View>(R.id.deleteFilesProgressBar)!!.visibility)
    }

    @Test
    fun theArchiveAsksTheUnitForTheVideoOfTheChosenInterval() {
        val activity = signedIn().get()
        val unit = openUnit(activity)
        unit.view!!.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settle(1500)
        val archive = unit.tab() as VideoTimelineFragment
        for ((label, hour) in listOf(R.id.startText to 1, R.id.endText to 2)) {
            archive.view!!.findViewById<View>(label)!!.performClick()
            settle()
            activity.top().view!!.findViewById<TimePicker>(R.id.timePicker)!!.apply { this.hour = hour; minute = 0 }
            activity.top().view!!.findViewById<View>(R.id.confirmButton)!!.performClick()
            settle()
        }
        archive.view!!.findViewById<View>(R.id.applyButton)!!.performClick()
        settle(1500)

        val day = System.currentTimeMillis() / 1000 / 86400 * 86400
        val sid = (App.get(activity).appComponent() as AppGraph).sessionLocal.sid()
        var sent = ""
        Thread {
            sent = OkHttpClient().newCall(Request.Builder().url("${ServerSettings.baseUrl}/bravaro/ajax.html?sid=$sid&svc=messages/load_interval&params=" +
                java.net.URLEncoder.encode("{\"itemId\":203,\"timeFrom\":${day - 86400},\"timeTo\":${day + 2 * 86400},\"flags\":1024,\"flagsMask\":65280}", "UTF-8")
            ).build()).execute().body!!.string()
        }.apply { start(); join() }
        // 01:00:00 to 02:00:59 as chosen (a start gets second 0, an end second 59), on the unit's first camera.
        val (from, to) = Regex("""start_time\\":(\d+),\\"end_time\\":(\d+),\\"cha_ns\\":1""").find(sent)!!.destructured
        assertEquals(3659L, to.toLong() - from.toLong())
    }
}
