package start

import android.os.SystemClock
import android.view.MotionEvent
import android.os.Looper
import com.bluelinelabs.conductor.RouterTransaction
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.annotation.Config
import track.promo.TrackTutorialController
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.di.AppGraph
import app.dialogs.DateTimePickerDialog
import com.jalberix.bravaro.App
import kotlin.concurrent.thread
import app.units3.UnitController
import app.units3.UnitTabsAdapter
import br.rastreasul.rastreasul.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.jalberix.bravaro.data.model.Event
import app.trackplayer.PlaybackSpeed
import app.trackplayer.PlayerUiEvent
import app.trackplayer.TrackPlayerController
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import track.TrackController

/** The tracks tab, the track player and a unit's history, as a user reaches them. */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class TrackJobsTest : OnStubServer() {

    /** The stand-in data's day (its messages run from 00:00 to 23:20 of it, UTC). */
    private val day = 1_797_292_800_000L

    private fun MainActivity.nodes(): List<SemanticsNode> {
        val nodes = mutableListOf<SemanticsNode>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is RootForTest) nodes += view.also { it.measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window.decorView)
        return nodes
    }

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
        val roots = mutableListOf<RootForTest>()
        fun walk(view: View) {
            if (view is RootForTest) roots += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(window.decorView)
        val (root, node) = roots.onEach { it.measureAndLayoutForTest() }
            .flatMap { r -> r.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).map { r to it } }
            .last { text in it.second.texts() }
        val at = node.boundsInRoot.center
        val time = SystemClock.uptimeMillis()
        (root as View).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        settle(100)
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, at.x, at.y, 0))
        settle(600)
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

    @Test
    fun tracksTabRefusesAnEmptyUnitThenBuildsTheTrackOfThePickedUnitAndInterval() {
        val activity = signedIn().get()
        assertTrue(activity.openTab(9) is TrackController)
        settleUntil { activity.shows("Not set") }
        assertTrue(activity.nodes().single { "SHOW TRACK" in it.texts() }.config.contains(SemanticsProperties.Disabled))

        activity.tap("Speeding")
        val player = activity.openPlayer()
        val parameters = player.parameters!!
        assertEquals(201L, parameters.unitId)
        assertEquals(day, parameters.fromInMs)
        assertFalse(track.ui.TrackEventType.SPEEDING in parameters.trackEventMarkers)
        assertTrue(parameters.trackInfo.messagesCount!! > 0)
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

    private fun steps() = repeat(5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private inline fun <reified V : View> View.find(): V = findIn(this, V::class.java)!!

    private fun <V : View> findIn(view: View, type: Class<V>): V? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findIn(group.getChildAt(it), type) } }
}
