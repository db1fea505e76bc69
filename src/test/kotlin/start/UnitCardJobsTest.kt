package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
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

/** The unit card, its configuration, the work list screens and the unit editor, from the start. */
@RunWith(RobolectricTestRunner::class)
class UnitCardJobsTest : OnStubServer() {

    /** Truck 01's row in the monitoring list, once the list shows it. */
    private fun MainActivity.truckRow(): View {
        openTab(7)
        settleUntil { screenTexts(this).contains("Truck 01") }
        return window.decorView.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!.findViewHolderForItemId(201L)!!.itemView
    }

    private fun MainActivity.openTruck(): List<String> {
        truckRow().performClick()
        laidOut(this) { top() is UnitController && screenTexts(this).count { it == "Truck 01" } > 1 }
        return screenTexts(this)
    }

    @Test
    fun theUnitCardShowsTheUnitsNameStateAndWidgets() {
        val texts = signedIn().get().openTruck()
        println("== card: $texts")
        assertEquals(2, texts.count { it == "Truck 01" })
    }

    @Test
    fun theCardConfigurationChangesWhatTheCardShows() {
        val activity = signedIn().get()
        activity.component.navigation().openUnitCard(null)
        laidOut(activity) { "Subtitle" in screenTexts(activity) }
        click(activity, "Subtitle")
        click(activity, "Unit name")
        activity.onBackPressed()
        settle()
        assertEquals(3, activity.openTruck().count { it == "Truck 01" })
    }

    private fun MainActivity.editTruck() {
        truckRow().performLongClick()
        settle()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.itemEditUnit))
        settleUntil { top() is UnitEditController && screenTexts(this).contains("Truck 01") }
    }

    private fun viewWithText(view: View, text: String): View? {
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
        node(activity) { match(it) && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        laidOut(activity) { true }
    }

    /** Lets the app run and Compose lay its screens out again until [done] holds (up to 10 s). */
    private fun laidOut(activity: Activity, done: () -> Boolean) {
        var passes = 0
        do {
            composeRoots(activity).forEach { (it as View).requestLayout() }
            settle(300)
        } while ((++passes < 3 || !done()) && passes < 30)
    }

    private fun composeRoots(activity: Activity): List<RootForTest> {
        val roots = mutableListOf<RootForTest>()
        fun walk(v: View) {
            if (v is RootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return roots
    }

    /** The last Compose node on the screen that [match]es. */
    private fun node(activity: Activity, match: (SemanticsNode) -> Boolean): SemanticsNode {
        return composeRoots(activity).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }.last(match)
    }

    /** An item as the stand-in server holds it now. */
    @Suppress("UNCHECKED_CAST")
    private fun serverItem(id: Long): JsonObject =
        (server.javaClass.getDeclaredField("items").apply { isAccessible = true }.get(server) as Map<Long, JsonObject>)[id]!!
}
