/*
 * Drives the signed-in app under Robolectric against a stub server, tapping through the unit list,
 * unit card, work list, unit editor, notification unit picker and track interval picker, then
 * checks what the screens show and what the server stores. Each test starts from signedIn(),
 * reaches its screen through the MainActivity extension helpers, and acts on Compose semantics
 * nodes gathered by composeRoots from every window, popups included. node and click take the last
 * matching node, and laidOut follows each action so the next lookup sees the updated tree. Server
 * state is read back through serverItem and serverResource.
 */
package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.MotionEvent
import android.widget.Button
import android.widget.TimePicker
import app.dialogs.DateTimePickerDialog
import app.notifications.flow.NotificationFlowController
import app.unitedit.UnitEditController
import app.units3.UnitController
import app.visibility.VisibilityView
import br.rastreasul.rastreasul.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.children
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import java.util.Date
import java.util.TimeZone
import kotlin.coroutines.cancellation.CancellationException

/** The unit card, its configuration, the work list screens, the unit editor and the pickers, from the start. */
@RunWith(RobolectricTestRunner::class)
class UnitCardJobsTest : OnStubServer() {

    /** Truck 01's row in the monitoring list, once the list shows it. */
    private fun MainActivity.truckRow(name: String = "Truck 01"): View {
        // The list sits behind tab 7. Waiting for the name first ensures the adapter has bound the
        // row before it is looked up by id.
        openTab(7)
        settleUntil { screenTexts(this).contains(name) }
        // The row is found by its stable item id 201, not by position. Both !! throw if the
        // RecyclerView or a bound holder for that id is missing, which fails the test at once.
        return window.decorView.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!.findViewHolderForItemId(201L)!!.itemView
    }

    private fun MainActivity.openTruck(): List<String> {
        truckRow().performClick()
        // More than one "Truck 01" means the card shows the name in addition to the list row that
        // stays behind it.
        laidOut(this) { top() is UnitController && screenTexts(this).count { it == "Truck 01" } > 1 }
        return screenTexts(this)
    }

    private fun MainActivity.openWorkList() {
        openTab(7)
        viewWithText(window.decorView, "Work list")!!.performClick()
        // "Van 03" appearing marks the work list's unit rows as loaded.
        laidOut(this) { top() is VisibilityView && screenTexts(this).contains("Van 03") }
    }

    /** Whether the work list generation mode shown as chosen is the one named. */
    private fun MainActivity.modeChosen(name: String): Boolean {
        // Takes the vertical centre of the last selected node, which is the chosen option's
        // control.
        val chosen = node(this) { it.config.getOrNull(SemanticsProperties.Selected) == true }.boundsInRoot.center.y
        // True when that centre falls inside the vertical bounds of the option's label, so control
        // and label must share a row. For example, a centre at y=120 and a label spanning 100..140
        // counts as chosen.
        return node(this) { name in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }.boundsInRoot.let { chosen in it.top..it.bottom }
    }

    @Test
    fun theUnitCardShowsTheUnitsNameStateAndWidgets() {
        val activity = signedIn().get()
        // The list's row shows the ignition and the fuel level, the sensors' values of the last message.
        activity.truckRow()
        // The row's sensor values arrive after the row itself, so this waits for the fuel value
        // before asserting.
        laidOut(activity) { "224.4 l" in screenTexts(activity) }
        assertTrue(screenTexts(activity).containsAll(listOf("Off", "224.4 l")))
        val texts = activity.openTruck()
        // Exactly two: the list row and the card's header.
        assertEquals(2, texts.count { it == "Truck 01" })
        // The parking's start: the time of the last message (23:20 of the data's day, 1797303600).
        assertTrue(DateFormat.getTimeFormat(activity).format(Date((1797303600L + 1400 * 60) * 1000)) in texts)
    }

    @Test
    fun theListRowShowsTheCurrentTripsMileage() {
        // After its last stop Truck 01 drives a kilometre north (0.009 degrees of latitude).
        serverItem(201).getAsJsonArray("msgs").apply {
            // Both messages are appended after the existing ones. Their latitude rises from
            // -30.0346 to -30.0256, a difference of 0.009°, which at about 111 km per degree gives
            // the 1.00 km the row should show.
            listOf("[1410,-30.0346,-51.2177,40,0,1,224.4]", "[1420,-30.0256,-51.2177,40,0,1,224.4]").forEach { add(JsonParser.parseString(it)) }
        }
        val activity = signedIn().get()
        activity.truckRow()
        laidOut(activity) { "1.00 km" in screenTexts(activity) }
        assertTrue("1.00 km" in screenTexts(activity))
    }

    @Test
    fun theCardConfigurationChangesWhatTheCardShows() {
        val activity = signedIn().get()
        // The null argument opens the card's configuration screen rather than a particular unit's
        // card.
        activity.component.navigation().openUnitCard(null)
        laidOut(activity) { "Subtitle" in screenTexts(activity) }
        click(activity, "Subtitle")
        click(activity, "Unit name")
        activity.onBackPressed()
        settle()
        // Choosing "Unit name" for the subtitle adds a third "Truck 01", one more than the two in
        // the first test.
        assertEquals(3, activity.openTruck().count { it == "Truck 01" })
    }

    @Test
    fun theWorkListScreensStoreTheModeAndTheUnitsOnTheServer() {
        val activity = signedIn().get()
        activity.openWorkList()
        click(activity, "Work list generation mode")
        // The mode shown is the user's (m_mm2 1: configured manually).
        assertTrue(activity.modeChosen("Configure manually"))
        // "Show all" must end up stored as m_mm2 "0", the value checked below.
        click(activity, "Show all")
        activity.onBackPressed()
        laidOut(activity) { screenTexts(activity).contains("Van 03") }
        click(activity, "Van 03")
        click(activity, "Apply")
        val user = { serverItem(101)["prp"].asJsonObject }
        // Saving goes through the server asynchronously, so this waits until the stored user's
        // m_monu list matches.
        settleUntil { user()["m_monu"].asString == "[201,202,204]" }
        assertEquals("[201,202,204]", user()["m_monu"].asString)
        assertEquals("0", user()["m_mm2"].asString)
        val list = activity.window.decorView.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        // Reads the ids from the adapter, not from laid-out children, so rows scrolled off screen
        // still count.
        val shown = { (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemId(it) } }
        laidOut(activity) { 204L in shown() && 203L !in shown() }
        assertTrue(shown().containsAll(listOf(201L, 202L, 204L)) && 203L !in shown())
    }

    @Test
    fun aWorkListOrModeThatTheServerDidNotStoreIsNotShownAsStored() {
        val activity = signedIn().get()
        activity.openWorkList()
        // With the server stopped, both the Apply and the mode change below fail. The screen must
        // stay open and the previous mode must stay selected.
        server.stop()
        click(activity, "Van 03")
        click(activity, "Apply")
        settle(1500)
        assertTrue(activity.top() is VisibilityView)
        click(activity, "Work list generation mode")
        click(activity, "Show all")
        settle(1500)
        assertTrue(activity.modeChosen("Configure manually"))
    }

    @Test
    fun theUnitEditorRenamesChangesTheIconAndKeepsTheRotation() {
        val activity = signedIn().get()
        activity.editTruck()
        // The editor loads the current icon from the library with a session parameter added.
        assertTrue((activity.top() as UnitEditController).viewModel.uiState.value.iconUrl.contains("/library/unit/A_1.png?sid="))
        // The rotation toggle starts On. It is switched off below and must read Off again after
        // reopening.
        assertTrue(node(activity) { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsProperties.ToggleableState] == ToggleableState.On)
        node(activity) { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Truck 01" }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Truck 01 North"))
        click(activity, "Icon")
        laidOut(activity) { "Choose a unit icon" in screenTexts(activity) }
        // More than five textless clickables means the icon grid's cells have been composed.
        laidOut(activity) { textless(activity).size > 5 }
        // The library's second icon (it has no colours to choose): the grid, then its cells, follow the title.
        val nodes = composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        // Dropping everything before the dialog title keeps clickables from the editor behind it
        // out of the count.
        nodes.drop(nodes.indexOfFirst { "Choose a unit icon" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } })
            .filter { node -> textless(activity).any { it.id == node.id } }[2].config[SemanticsActions.OnClick].action!!.invoke()
        laidOut(activity) { "Save" in screenTexts(activity) }
        // Turning the toggle off should store img_rot as "0".
        click(activity) { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        click(activity, "Save")
        settleUntil { activity.top() !is UnitEditController }
        val unit = serverItem(201)
        assertEquals("Truck 01 North", unit["nm"].asString)
        assertEquals("library/unit/A_2.png", unit["uri"].asString)
        assertEquals("0", unit["prp"].asJsonObject["img_rot"].asString)
        // Reopening under the new name checks that the editor reads the stored rotation back.
        activity.editTruck("Truck 01 North")
        assertTrue(node(activity) { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsProperties.ToggleableState] == ToggleableState.Off)
    }

    @Test
    fun theUnitEditorsColourPickerSavesTheIconInTheChosenColour() = withoutEndlessAnimations {
        val activity = signedIn().get()
        activity.editTruck()
        click(activity, "Icon")
        laidOut(activity) { textless(activity).size > 5 }
        // The library's first icon comes in red, blue and green: its cell opens the colour picker under it.
        val nodes = composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        nodes.drop(nodes.indexOfFirst { "Choose a unit icon" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } })
            .filter { node -> textless(activity).any { it.id == node.id } }[1].config[SemanticsActions.OnClick].action!!.invoke()
        // Its first colour shows checked; the last (green) is chosen.
        laidOut(activity) { runCatching { node(activity) { "Checked" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }.isSuccess }
        // Among the textless buttons, the last is the final colour in the picker.
        textless(activity).last { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }.config[SemanticsActions.OnClick].action!!.invoke()
        laidOut(activity) { "Save" in screenTexts(activity) }
        click(activity, "Save")
        settleUntil { activity.top() !is UnitEditController }
        assertEquals("library/unit/A_1_green.png", serverItem(201)["uri"].asString)
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun thePickerHandsBackAUnitAndAGroupAndShowsEachPagesOwnList() {
        val activity = signedIn().get()
        activity.openTab(3)
        // Tab 3 holds the notification templates; this button opens a dialog listing notification
        // types.
        activity.findViewById<View>(R.id.createNotificationTemplate)!!.performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.notification_types)!!.children
            .first { it.findViewById<TextView>(R.id.name)!!.text == activity.getString(R.string.alarm_sos) }.findViewById<View>(R.id.notification_type)!!.performClick()
        laidOut(activity) { activity.top() is NotificationFlowController }
        // Requiring SetText picks the editable field itself, not a plain label that shows the same
        // text.
        node(activity) { "Notification name" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Panic"))
        click(activity, "Select units")
        laidOut(activity) { "Truck 01" in screenTexts(activity) }
        click(activity, "Truck 01")
        // A finger drags the pager a third of the way: the groups page comes in beside the units.
        val root = composeRoots(activity).first() as View
        val time = SystemClock.uptimeMillis()
        // Every event shares the down time and sits at mid-height, so only x and the offset from
        // that time change.
        fun touch(action: Int, x: Float, at: Long) = root.dispatchTouchEvent(MotionEvent.obtain(time, time + at, action, x, root.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, root.width * 0.8f, 0)
        // Ten moves of 0.03 width, 20 ms apart, take the finger from 0.8 to 0.5 of the width (0.8
        // − 0.03 × 10) within 200 ms.
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, root.width * (0.8f - 0.03f * i), 20L * i)
        laidOut(activity) { "Trucks" in screenTexts(activity) }
        assertTrue(screenTexts(activity).containsAll(listOf("Truck 01", "Trucks")))
        // The finger lifts 20 ms after the last move, at the same x.
        touch(MotionEvent.ACTION_UP, root.width * 0.5f, 220)
        click(activity, "GROUPS")
        click(activity, "Trucks")
        // Taps the topmost clickable that has no text or description.
        textless(activity).minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!.invoke()
        laidOut(activity) { true }
        click(activity, activity.getString(R.string.save_notification))
        settleUntil { activity.top() !is NotificationFlowController }
        val saved = serverResource()["unf"]
            .asJsonArray.map { it.asJsonObject }.single { it["n"].asString == "Panic" }
        // The stored list must hold both the unit 201 and the group 301 picked above.
        assertEquals("[201,301]", saved["un"].toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun theIntervalPickerHandsACustomStartToTheTrackSetup() {
        val activity = signedIn().get()
        // "Not set" shows that the tab 9 setup has loaded its interval fields.
        activity.openTab(9)
        laidOut(activity) { "Not set" in screenTexts(activity) }
        val nodes = composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        // The interval's start (its date and time): the first clickable after its title.
        nodes.drop(nodes.indexOfFirst { "Interval" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } })
            .first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        settleUntil { activity.top() is DateTimePickerDialog<*> }
        activity.top().view!!.findViewById<TimePicker>(R.id.timePicker)!!.hour = 5
        activity.top().view!!.findViewById<Button>(R.id.confirmButton)!!.performClick()
        laidOut(activity) { activity.top() !is DateTimePickerDialog<*> }
        // Either form passes, "5:00…" for a 12-hour clock or "…05:00" for a 24-hour one, since the
        // format follows the device settings.
        assertTrue(screenTexts(activity).any { it.startsWith("5:00") || it.endsWith("05:00") })
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun theIntervalPickersPresetsSetTheTrackSetupsInterval() = withoutEndlessAnimations {
        val activity = signedIn().get()
        activity.openTab(9)
        laidOut(activity) { "Not set" in screenTexts(activity) }
        val nodes = composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
        // The preset menu's button: the third clickable after the interval's title (its start, its end, the menu).
        nodes.drop(nodes.indexOfFirst { "Interval" in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } })
            .filter { SemanticsActions.OnClick in it.config }[2].config[SemanticsActions.OnClick].action!!.invoke()
        laidOut(activity) { true }
        click(activity, activity.getString(R.string.yesterday))
        // 86 400 000 ms is 24 hours. The date is formatted in GMT-03:00, the zone the app's dates
        // are expected in.
        val yesterday = DateFormat.getDateFormat(activity).apply { timeZone = TimeZone.getTimeZone("GMT-03:00") }
            .format(Date(System.currentTimeMillis() - 86_400_000))
        // Two matches means the preset set both the interval's start and its end to that date.
        laidOut(activity) { screenTexts(activity).count { it == yesterday } == 2 }
        assertEquals(2, screenTexts(activity).count { it == yesterday })
    }

    private fun MainActivity.editTruck(name: String = "Truck 01") {
        // A long press opens the row's popup menu.
        truckRow(name).performLongClick()
        settle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's listener directly with the edit item, as if the user had tapped it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemEditUnit))
        laidOut(this) { top() is UnitEditController && screenTexts(this).contains(name) }
    }

    private fun viewWithText(view: View, text: String): View? {
        // A depth-first search that checks each view before its children, so the first exact match
        // in that order wins.
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) viewWithText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the Compose node that shows [label] (text or description), as a user would. */
    private fun click(activity: Activity, label: String) = click(activity) { node ->
        label in node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    private fun click(activity: Activity, match: (SemanticsNode) -> Boolean) {
        // Only nodes with a click action qualify. Of several matches, node() takes the last.
        node(activity) { match(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // With a condition that is always true, laidOut stops after its minimum of three passes.
        laidOut(activity) { true }
    }

    /**
     * Runs [block] with the windows' recomposers as Compose's test rule makes them: an animation without end is
     * cancelled. A popup (menu, colour picker) polls its place on screen every frame while it shows, and under the
     * paused looper that loop never lets the main thread go idle.
     */
    @OptIn(InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun withoutEndlessAnimations(block: () -> Unit) = WindowRecomposerPolicy.withFactory({ view ->
        view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
            // Throwing cancels the endless animation instead of letting it run.
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException()
        })
    }, block)

    /** Lets the app run and Compose lay its screens out again until [done] holds (up to 10 s). */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun laidOut(activity: Activity, done: () -> Boolean) {
        // Counts forced layout passes.
        var passes = 0
        do {
            // Only the activity's own window is relaid out here. requestLayout marks the root
            // dirty, and measureAndLayoutForTest then measures and lays it out at once.
            composeRoots(activity).filter { (it as View).rootView == activity.window.decorView }.forEach { (it as View).requestLayout(); it.measureAndLayoutForTest() }
            // The loop runs at least three passes even when done() already holds. It checks done()
            // from the third pass on and gives up after 30 passes of settle(300).
            settle(300)
        } while ((++passes < 3 || !done()) && passes < 30)
    }

    /** The Compose roots of the activity's window and of its popups (menus, colour picker). */
    @Suppress("UNCHECKED_CAST")
    private fun composeRoots(activity: Activity): List<RootForTest> {
        val roots = mutableListOf<RootForTest>()
        fun walk(v: View) {
            // Compose's root views implement RootForTest. Collection goes on into their children
            // too.
            if (v is RootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // WindowManagerGlobal's mViews holds the root view of each window the process has added,
        // including dialogs and popups. Reflection is the only way to reach it.
        val global = Class.forName("android.view.WindowManagerGlobal")
        (global.getDeclaredField("mViews").apply { isAccessible = true }.get(global.getMethod("getInstance").invoke(null)) as List<View>).forEach(::walk)
        return roots
    }

    /** The clickable Compose nodes that show no text or description (icons, grid cells). */
    private fun textless(activity: Activity) = composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }.filter {
        // Nodes carrying Text or ContentDescription are left out, so only unlabelled clickables
        // remain, in window then tree order.
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    /** The last Compose node on the screen that [match]es. */
    private fun node(activity: Activity, match: (SemanticsNode) -> Boolean): SemanticsNode {
        // Searches the merged trees of every window. last() throws NoSuchElementException when
        // nothing matches.
        return composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }.last(match)
    }
}
