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
import app.model.UnitModel
import app.unitedit.UnitEditController
import app.units3.UnitController
import app.visibility.VisibilityView
import br.rastreasul.rastreasul.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.presentation.MainActivity
import geo.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The unit card, its configuration, the work list screens and the unit editor, from the start. */
@RunWith(RobolectricTestRunner::class)
class UnitCardJobsTest : OnStubServer() {

    /** Truck 01 as the lists hand it to its screen: moving at 64 km/h with 1200 km on its counter. */
    private val truck = UnitModel(
        201L, "Truck 01", position = GeoPoint(-29.9246, -51.1777), isIconRotate = 1, mileageCounter = 1200,
        unit = AppUnit(201L, name = "Truck 01", position = Position(-29.9246, -51.1777, speed = 64, time = System.currentTimeMillis() / 1000 - 600))
    )

    private fun MainActivity.openTruck(): List<String> {
        component.navigation().showUnitMenu(201L, "Truck 01", false, truck)
        laidOut(this) { top() is UnitController && screenTexts(this).contains("64 km/h") }
        return screenTexts(this)
    }

    @Test
    fun theUnitCardShowsTheUnitsNameStateAndWidgets() {
        val texts = signedIn().get().openTruck()
        println("== card: $texts")
        assertEquals(2, texts.count { it == "Truck 01" })
        assertTrue(texts.contains("1200 km"))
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

    @Test
    fun theWorkListScreensStoreTheModeAndTheUnitsOnTheServer() {
        val activity = signedIn().get()
        activity.openTab(7)
        viewWithText(activity.window.decorView, "Work list")!!.performClick()
        laidOut(activity) { activity.top() is VisibilityView && screenTexts(activity).contains("Van 03") }
        click(activity, "Work list generation mode")
        click(activity, "Show all")
        activity.onBackPressed()
        laidOut(activity) { screenTexts(activity).contains("Van 03") }
        val chosen = { (activity.top() as VisibilityView).viewModel.uiState.value.getSelectedIds().toSet() }
        val before = chosen()
        click(activity, "Van 03")
        val after = chosen()
        assertEquals(203L !in before, 203L in after)
        click(activity, "Apply")
        val monitored = { JsonParser.parseString(serverItem(101)["prp"].asJsonObject["m_monu"].asString).asJsonArray.map { it.asLong }.toSet() }
        settleUntil { monitored() == after }
        assertEquals(after, monitored())
        assertEquals("0", serverItem(101)["prp"].asJsonObject["m_mm2"].asString)
    }

    @Test
    fun theUnitEditorRenamesAndRotatesTheUnitOnTheServer() {
        val activity = signedIn().get()
        activity.component.navigation().openEditor(truck)
        settleUntil { activity.top() is UnitEditController && screenTexts(activity).contains("Truck 01") }
        node(activity) { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Truck 01" }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Truck 01 North"))
        settle()
        click(activity) { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        click(activity, "Save")
        settleUntil { activity.top() !is UnitEditController }
        val unit = serverItem(201)
        assertEquals("Truck 01 North", unit["nm"].asString)
        assertEquals("0", unit["prp"].asJsonObject["img_rot"].asString)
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
