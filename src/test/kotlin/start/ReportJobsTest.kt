/*
 * Robolectric tests that drive the reports tab of MainActivity against a local test server that
 * OnStubServer starts before each test. Each test begins with reports(), which signs in, opens
 * root tab 2 and waits for the template name to read "Trips". The test then clicks views, lets the
 * main looper run with settle or settleUntil, and asserts on shown texts or on which controller is
 * on top. clickRow returns false until the wanted row exists, so it doubles as a settleUntil
 * condition that also performs the click once it appears.
 */
package start

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import app.dialogs.DateTimePickerDialog
import app.dialogs.ItemSelectionFragment
import app.dialogs.OrientationDialog
import app.dialogs.PdfViewFragment
import app.dialogs.ReportTemplatesFragment
import br.rastreasul.rastreasul.R
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** The reports tab (root tab 2) from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest : OnStubServer() {

    /**
     * The !! makes a missing view fail the test at once instead of comparing against null.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Signed in, on the reports tab, with its template prefilled. */
    private fun reports(): MainActivity = signedIn().get().also { activity ->
        activity.openTab(2)
        // The safe calls keep the condition false while the view is not yet inflated; settleUntil
        // gives up silently after 10 s, so a template that never loads shows up as a failed
        // assertion in the test.
        settleUntil { activity.findViewById<TextView>(R.id.templateName)?.text?.toString() == "Trips" }
    }

    @Test
    fun theReportsTabPrefillsTheFirstTemplateAndTheServerDay() {
        val activity = reports()
        assertEquals("Trips", activity.text(R.id.templateName))
        assertEquals(activity.getString(R.string.reports_object), activity.text(R.id.itemTypeTitle))
        // Rules out a start date whose text ends in "70", as it would for an interval left at the
        // 1970 epoch instead of the server's day.
        assertFalse(activity.text(R.id.fromDate).endsWith("70"))
        // Start and end show the same text, so the prefilled interval covers a single day.
        assertEquals(activity.text(R.id.fromDate), activity.text(R.id.toDate))
    }

    @Test
    fun eachRowShowsItsTitle() {
        val activity = reports()
        // screenTexts collects texts in view-tree order, which the index check below depends on.
        val texts = screenTexts(activity)
        listOf(R.string.report_template, R.string.reports_object, R.string.start_of_interval, R.string.end_of_interval, R.string.report_orientation)
            .forEach { assertTrue(texts.contains(activity.getString(it))) }
        // The start's title stands before the start's date.
        assertEquals(texts.indexOf(activity.getString(R.string.start_of_interval)) + 1, texts.indexOf(activity.text(R.id.fromDate)))
    }

    @Test
    fun anIntervalPresetSetsTheIntervalToThatPeriod() {
        val activity = reports()
        val today = activity.text(R.id.fromDate)
        // moreButton shows a popup menu; getLatestPopupMenu returns the last one shown, and
        // performIdentifierAction runs the yesterday item as a tap would.
        activity.findViewById<View>(R.id.moreButton)!!.performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.yesterday, 0)
        settle()
        // The start moves away from today while start and end stay equal, so the preset is again a
        // single day.
        assertNotEquals(today, activity.text(R.id.fromDate))
        assertEquals(activity.text(R.id.fromDate), activity.text(R.id.toDate))
    }

    @Test
    fun aCustomStartTimeIsPickedInTheDateTimeDialog() {
        val activity = reports()
        activity.findViewById<View>(R.id.fromTime)!!.performClick()
        settle()
        // The picker is shown as the root's selected tab, not pushed onto the activity's router.
        assertTrue(activity.root().tab() is DateTimePickerDialog<*>)
        activity.findViewById<TimePicker>(R.id.timePicker)!!.apply { hour = 3; minute = 15 }
        activity.findViewById<View>(R.id.confirmButton)!!.performClick()
        settle()
        // contains rather than equals, so the check holds whatever text surrounds the time, for
        // example a date or an AM/PM suffix.
        assertTrue(activity.text(R.id.fromTime).contains("3:15"))
        // Coming back to the tab fetches the server time again and keeps the picked time.
        activity.openTab(0)
        activity.openTab(2)
        settle()
        // The message argument is the actual text, so a failure shows what the field held.
        assertTrue(activity.text(R.id.fromTime), activity.text(R.id.fromTime).contains("3:15"))
    }

    @Test
    fun thePageOrientationIsPickedInItsDialog() {
        val activity = reports()
        activity.findViewById<View>(R.id.orientationLayout)!!.performClick()
        settle()
        assertTrue(activity.root().tab() is OrientationDialog<*>)
        activity.findViewById<RadioGroup>(R.id.radioGroup)!!.check(R.id.albumRadioButton)
        activity.findViewById<View>(R.id.applyButton)!!.performClick()
        settle()
        assertEquals(activity.getString(R.string.reports_orientation_landscape), activity.text(R.id.orientationValue))
    }

    @Test
    fun aPickedTemplateReachesTheReportScreenWithAnObjectOfItsType() {
        val activity = reports()
        activity.findViewById<View>(R.id.templateLayout)!!.performClick()
        // Because && short-circuits, clickRow only runs once the templates screen is on top, and
        // it clicks only when the row is present; the following settle lets the choice reach the
        // report screen.
        settleUntil { activity.top() is ReportTemplatesFragment<*> && clickRow(activity, "Group trips") }
        settle()
        assertEquals("Group trips", activity.text(R.id.templateName))
        // The object row's title follows the picked template's type, here group.
        assertEquals(activity.getString(R.string.group), activity.text(R.id.itemTypeTitle))
    }

    @Test
    fun theTemplatesArrowLeadsBackWithTheTemplateKept() {
        val activity = reports()
        activity.findViewById<View>(R.id.templateLayout)!!.performClick()
        settleUntil { activity.top() is ReportTemplatesFragment<*> }
        activity.tapBackArrow()
        // Identity with root means the templates screen was popped rather than replaced.
        assertTrue(activity.top() === activity.root())
        assertEquals("Trips", activity.text(R.id.templateName))
    }

    /** The names the object picker lists. */
    private fun picked(activity: MainActivity) = activity.top().view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        ?.let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView)!!.text.toString() } }.orEmpty()

    @Test
    fun theObjectIsPickedAmongTheObjectsOfItsTemplate() {
        val activity = reports()
        activity.findViewById<View>(R.id.itemLayout)!!.performClick()
        settleUntil { activity.top() is ItemSelectionFragment<*> && clickRow(activity, "Van 04") }
        settle()
        assertEquals("Van 04", activity.text(R.id.itemName))
        // A geofence template offers the geofences bound to it.
        activity.findViewById<View>(R.id.templateLayout)!!.performClick()
        settleUntil { activity.top() is ReportTemplatesFragment<*> && clickRow(activity, "Zone visits") }
        settle()
        activity.findViewById<View>(R.id.itemLayout)!!.performClick()
        // The list fills asynchronously, so waiting for a non-empty list avoids reading it
        // half-built; picked only sees rows currently attached to the RecyclerView.
        settleUntil { activity.top() is ItemSelectionFragment<*> && picked(activity).isNotEmpty() }
        // Order matters: the expected list is exactly these two names in this order.
        assertEquals(listOf("Canoas yard", "Depot"), picked(activity))
        clickRow(activity, "Depot")
        settle()
        assertEquals("Depot", activity.text(R.id.itemName))
        assertEquals(activity.getString(R.string.geofences), activity.text(R.id.itemTypeTitle))
        assertTrue(activity.findViewById<Button>(R.id.buildButton)!!.isEnabled)
    }

    @Test
    fun buildingTheReportOpensItsPdfWhichIsShared() {
        val activity = reports()
        // The object as the object picker hands it to the report screen.
        (activity.root().tab() as app.dialogs.ReportFragment).onItemSelected(app.dialogs.ItemModel(201, "Truck 01", null, app.dialogs.ItemType.UNITS))
        activity.findViewById<View>(R.id.buildButton)!!.performClick()
        settleUntil { activity.top() is PdfViewFragment }
        assertTrue(activity.top() is PdfViewFragment)
        // The file name shown starts with the template name and ends in .pdf.
        assertTrue(screenTexts(activity).any { it.startsWith("Trips") && it.endsWith(".pdf") })
        // FileProvider keeps the roots it found first for the JVM's life; an earlier test's data folder is not this one's.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The system's chooser, which every device has.
        val chooser = android.content.ComponentName("android", "Chooser")
        // Registers an activity with an ACTION_CHOOSER filter so the share intent resolves in
        // Robolectric's package manager.
        shadowOf(activity.packageManager).addActivityIfNotPresent(chooser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(chooser,
            android.content.IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        activity.findViewById<View>(R.id.shareButton)!!.performClick()
        settle()
        // nextStartedActivity returns the intent passed to startActivity; only its action is
        // checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun withoutATemplateBuildingIsRefused() {
        val activity = reports()
        // Calling showEmptyView directly puts the screen into its no-template state.
        activity.root().tab()!!.let { it as app.dialogs.ReportFragment }.showEmptyView()
        assertFalse(activity.findViewById<Button>(R.id.buildButton)!!.isEnabled)
        assertEquals(activity.getString(R.string.not_selected), activity.text(R.id.templateName))
    }

    @Test
    fun anIntervalNeverSetIsNotRestoredAsTheEpoch() {
        // A fresh SavedViewState saved with nothing set, then restored into a new one: the unset
        // interval must come back as null, not as a zero timestamp.
        val saved = android.os.Bundle().also { app.dialogs.SavedViewState().save(it) }
        val restored = app.dialogs.SavedViewState().restore(saved) as app.dialogs.SavedViewState
        assertEquals(null, restored.intervalFrom)
        assertEquals(null, restored.intervalTo)
    }
}

/** Clicks the list row that shows [text]; false while no such row is shown. */
fun clickRow(activity: MainActivity, text: String): Boolean {
    // Depth-first search that skips every subtree not VISIBLE and returns the first TextView whose
    // whole text equals the given one.
    fun find(v: View): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text) return v
        // Children are tried in order, and the first match found returns straight out of the loop.
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    var row: View = find(activity.window.decorView) ?: return false
    // Climbs parents until reaching the view whose parent is a RecyclerView, that is the row
    // itself; it returns false if the tree ends first, as when the text matched outside any list.
    while ((row.parent as? View) !is androidx.recyclerview.widget.RecyclerView) row = row.parent as? View ?: return false
    // The click goes to the row view, not to the matched text view.
    row.performClick()
    return true
}
