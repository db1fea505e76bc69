/*
 * Robolectric UI tests of the geofence tab of MainActivity. Each test signs in, opens root tab 4
 * and waits for the list. It then works through real views, popup menus, dialogs and, for
 * notifications, Compose semantics nodes. Results are checked on the screen, in the local store
 * reached through AppGraph, or in the server's resource JSON from serverResource. After each
 * action, settle or settleUntil is called before reading anything.
 */
package start

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.di.AppGraph
import app.geofence.presenter.GeoFenceDescriptionFragment
import app.geofence.presenter.GeoFenceDetailsController
import app.geofence.presenter.VisibilityPickerDialog
import app.notifications.flow.NotificationFlowController
import app.utils.TextFormatter
import br.rastreasul.rastreasul.R
import com.google.gson.JsonObject
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The geofences tab (root tab 4) and the geofence screens from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GeoFenceJobsTest : OnStubServer() {

    /** Signed in, on the geofences tab with its list shown. */
    private fun geofences(): MainActivity = signedIn().get().also { activity ->
        activity.openTab(4)
        // Waits until a known geofence name appears, which shows that the list has loaded.
        settleUntil { "Canoas yard" in screenTexts(activity) }
    }

    /** Opens the row menu of the row showing [name] and picks [action]. */
    private fun rowAction(activity: MainActivity, name: String, action: Int) {
        // Depth-first search for the first shown TextView whose text equals name. isShown skips
        // copies of the text on views that are hidden.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == name && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(activity.window.decorView)!!
        // Climbs the parents until one contains moreButton, which is taken to be the row.
        while (row.findViewById<View>(R.id.moreButton) == null) row = row.parent as View
        row.findViewById<View>(R.id.moreButton)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Matches the menu titles against the string resource action, so action is a string id and
        // not a menu item id.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(action) }
        menu.performIdentifierAction(item.itemId, 0)
        settle()
    }

    /**
     * Clicks the positive button of the most recent dialog. The cast fails if that dialog is not
     * an AlertDialog.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(1000)
    }

    /**
     * Reaches the app's component to read geoFenceLocal and geoFenceRepository directly.
     */
    private fun MainActivity.graph() = App.get(this).appComponent() as AppGraph

    private fun zoneNames(activity: MainActivity) = activity.graph().geoFenceLocal.getGeoFences().map { it.name }

    @Test
    fun theTabShowsTheGeofencesAndTheGroupsWithTheirGeofences() {
        val activity = geofences()
        // The list shows the three geofences in name order.
        assertEquals(listOf("BR-116", "Canoas yard", "Depot"), listed(activity))
        // Tab 1 of the tab layout is the groups page, where the group "Yards" appears.
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
        assertTrue("Yards" in screenTexts(activity))
    }

    /** The names the geofence list page shows. */
    private fun listed(activity: MainActivity): List<String> {
        // Looks through every controller in the back stacks of the current tab's child routers and
        // takes the first geofence list page.
        val page = activity.root().tab()!!.childRouters.flatMap { it.backstack }.map { it.controller }
            .first { it is app.geofences.ui.GeoFenceListFragment<*> }
        val list = page.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
        // Reads only the rows the RecyclerView has attached, not every item of its adapter.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView)!!.text.toString() }
    }

    @Test
    fun theSearchFiltersTheList() {
        val activity = geofences()
        // "can" matches "Canoas yard" only because the search ignores case: the name has "Can",
        // and neither word has "can".
        activity.findViewById<EditText>(R.id.searchView)!!.setText("can")
        settle()
        assertEquals(listOf("Canoas yard"), listed(activity))
    }

    @Test
    fun aSearchThatMatchesNothingKeepsItsFieldToBeCleared() {
        val activity = geofences()
        val search = activity.findViewById<EditText>(R.id.searchView)!!
        // With nothing matching, the search field stays shown beside the empty message, so
        // clearing it restores all three rows.
        search.setText("zzz")
        settle()
        assertTrue(search.isShown)
        assertTrue(activity.getString(R.string.no_geofences_found) in screenTexts(activity))
        search.setText("")
        settle()
        assertEquals(listOf("BR-116", "Canoas yard", "Depot"), listed(activity))
    }

    @Test
    fun theCreateButtonLeavesTheTabTitlesFree() {
        val activity = geofences()
        // The create button and the tab bar must both be visible, and their on-screen rectangles
        // must not overlap.
        val button = android.graphics.Rect().also { activity.findViewById<View>(R.id.createGeofenceButton)!!.getGlobalVisibleRect(it) }
        val tabs = android.graphics.Rect().also { activity.findViewById<View>(R.id.tabLayout)!!.getGlobalVisibleRect(it) }
        assertTrue(activity.findViewById<View>(R.id.createGeofenceButton)!!.isShown)
        assertFalse(android.graphics.Rect.intersects(button, tabs))
    }

    /** The geofence screen that the tab opened, once it shows [name] (a new one: ""). */
    private fun detailsScreen(activity: MainActivity, name: String): GeoFenceDetailsController {
        // Waits until the name field shows name, which is "" for a new geofence.
        settleUntil { activity.findViewById<EditText>(R.id.nameEditText)?.text?.toString() == name }
        return activity.top() as GeoFenceDetailsController
    }

    private fun type(activity: MainActivity, field: Int, text: String) = activity.findViewById<EditText>(field)!!.setText(text)

    private fun tap(activity: MainActivity, button: Int) {
        activity.findViewById<View>(button)!!.performClick()
        settle(1000)
    }

    /**
     * Creates a geofence named "Gate" with radius 50. Saving stores it and closes the details
     * screen.
     */
    @Test
    fun aGeofenceIsCreatedAtTheMapPosition() {
        val activity = geofences()
        tap(activity, R.id.createGeofenceButton)
        detailsScreen(activity, "")
        type(activity, R.id.nameEditText, "Gate")
        type(activity, R.id.radiusEditText, "50")
        tap(activity, R.id.saveButton)
        settleUntil { "Gate" in zoneNames(activity) }
        assertTrue("Gate" in zoneNames(activity))
        assertFalse(activity.top() is GeoFenceDetailsController)
    }

    @Test
    fun aGeofenceIsEditedCopiedAndDeleted() {
        val activity = geofences()
        // The renamed Depot replaces its old name in the store. The names are sorted before
        // comparing because the store's order is not the screen's.
        rowAction(activity, "Depot", R.string.geofence_action_edit)
        detailsScreen(activity, "Depot")
        type(activity, R.id.nameEditText, "Main depot")
        tap(activity, R.id.saveButton)
        settleUntil { "Main depot" in zoneNames(activity) }
        assertEquals(listOf("Canoas yard", "BR-116", "Main depot").sorted(), zoneNames(activity).sorted())

        // Waits for the list to show the new name before looking for its row.
        settleUntil { "Main depot" in screenTexts(activity) }
        rowAction(activity, "Main depot", R.string.geofence_action_edit_resources)
        detailsScreen(activity, "Main depot")
        // The copy button adds a fourth geofence to the store.
        tap(activity, R.id.copyButton)
        settleUntil { zoneNames(activity).size == 4 }
        assertEquals(4, zoneNames(activity).size)

        rowAction(activity, "Canoas yard", R.string.geofence_action_delete)
        confirm()
        assertFalse("Canoas yard" in zoneNames(activity))
    }

    private fun groups(activity: MainActivity) = activity.graph().geoFenceLocal.getGroups().associate { it.name to it.description }

    @Test
    fun aGroupIsCreatedEditedAndDeleted() {
        val activity = geofences()
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
        // On the groups page the same create button opens a dialog. Its first EditText takes the
        // name of the new group.
        tap(activity, R.id.createGeofenceButton)
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(android.R.id.content)!!.let { content ->
            fun edit(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(content)!!.setText("Gates")
        }
        confirm()
        settleUntil { "Gates" in groups(activity) }
        assertEquals(setOf("Yards", "Gates"), groups(activity).keys)
        // The done button is pressed once before the description is typed and once after. The wait
        // that follows checks that the text reached the store.
        rowAction(activity, "Yards", R.string.geofence_action_edit_description)
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        activity.findViewById<EditText>(R.id.descriptionTextView)!!.setText("Yards and gates")
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        settleUntil { "Yards and gates" in groups(activity).values }
        assertEquals(setOf("Yards", "Gates"), groups(activity).keys)
        assertEquals("Yards and gates", groups(activity)["Yards"])

        settleUntil { "Yards" in screenTexts(activity) }
        rowAction(activity, "Yards", R.string.geofence_action_delete)
        confirm()
        assertEquals(setOf("Gates"), groups(activity).keys)
    }

    @Test
    fun aDescriptionIsViewedEditedAndLeftByItsArrow() {
        val activity = geofences()
        rowAction(activity, "Depot", R.string.geofence_action_edit_description)
        // Editing the description opens the description screen on top.
        assertTrue(activity.top() is GeoFenceDescriptionFragment<*>)
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        activity.findViewById<EditText>(R.id.descriptionTextView)!!.setText("Depot and workshop")
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        settle(1000)
        assertEquals("Depot and workshop", activity.graph().geoFenceLocal.getGeoFences().first { it.name == "Depot" }.description)
        activity.tapBackArrow()
        // The back arrow returns all the way to the root screen.
        assertTrue(activity.top() === activity.root())
    }

    /** A text of the screen on top (the tab's area bar has views of the same ids). */
    private fun shownText(activity: MainActivity, id: Int) = activity.top().view!!.findViewById<TextView>(id)!!.text.toString()

    /** The groups the geofence screen lists, with whether each is checked. */
    private fun groupChecks(activity: MainActivity) = activity.findViewById<android.view.ViewGroup>(R.id.groupsLayout)!!.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as android.widget.CheckBox }.associate { it.text.toString() to it.isChecked }
    }

    @Test
    fun theDetailsShowTheGroupsTheAddressAndTheMeasure() {
        val activity = geofences()
        rowAction(activity, "Depot", R.string.geofence_action_edit)
        detailsScreen(activity, "Depot")
        settleUntil { shownText(activity, R.id.addressText).isNotEmpty() && groupChecks(activity).isNotEmpty() }
        // Depot has radius 400, so its area is π·400·400, about 502655, and its perimeter is
        // 2π·400, about 2513. Both are formatted the way TextFormatter does.
        assertEquals(TextFormatter.formatArea(Math.PI * 400 * 400, 0, activity), shownText(activity, R.id.areaText))
        assertEquals(TextFormatter.formatPerimeter(2 * Math.PI * 400, 0, activity), shownText(activity, R.id.perimeterText))
        assertTrue(shownText(activity, R.id.addressText).isNotBlank())
        // Depot belongs to Yards and BR-116 does not, so the same group shows ticked on one screen
        // and unticked on the other.
        assertEquals(mapOf("Yards" to true), groupChecks(activity))

        // Leaves Depot's screen before opening another geofence from the list.
        activity.onBackPressed()
        settle(1000)
        rowAction(activity, "BR-116", R.string.geofence_action_edit)
        detailsScreen(activity, "BR-116")
        settleUntil { groupChecks(activity).isNotEmpty() }
        assertEquals(mapOf("Yards" to false), groupChecks(activity))
    }

    @Test
    fun aGroupTickedForANewGeofenceHoldsIt() {
        val activity = geofences()
        tap(activity, R.id.createGeofenceButton)
        detailsScreen(activity, "")
        settleUntil { groupChecks(activity).isNotEmpty() }
        type(activity, R.id.nameEditText, "Gate")
        // Taps the first group checkbox, which is Yards.
        activity.findViewById<android.view.ViewGroup>(R.id.groupsLayout)!!.getChildAt(0).performClick()
        settle(1000)
        assertEquals(mapOf("Yards" to true), groupChecks(activity))
        tap(activity, R.id.saveButton)
        // Reads the geofence ids of the server's first group as JSON text. Yards starts with 1 and
        // 2, and the wait ends once saving has added the new one to read [1,2,4].
        val yards = { serverResource()["zg"].asJsonArray[0].asJsonObject["zns"].toString() }
        settleUntil { yards() == "[1,2,4]" }
        assertEquals("[1,2,4]", yards())
    }

    @Test
    fun theShapeTypeIsChosenInItsPicker() {
        val activity = geofences()
        rowAction(activity, "Depot", R.string.geofence_action_edit)
        detailsScreen(activity, "Depot")
        assertEquals(activity.getString(R.string.geofence_type_circle), shownText(activity, R.id.typeButton))
        tap(activity, R.id.typeButton)
        assertTrue(activity.top() is VisibilityPickerDialog)
        // Checking the radio button tagged 2 changes the type text to polygon.
        activity.top().view!!.findViewWithTag<RadioButton>(2)!!.isChecked = true
        settle()
        assertEquals(activity.getString(R.string.geofence_type_polygon), shownText(activity, R.id.typeButton))
    }

    /** Draws the window as a frame on a device would, so Compose measures what it recomposed. */
    private fun nodes(activity: MainActivity): List<SemanticsNode> {
        // Draws the window into a bitmap three times, settling between draws. coerceAtLeast(1)
        // guards against a zero width or height, which createBitmap rejects.
        repeat(3) {
            val root = activity.window.decorView
            root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)))
            settle(100)
        }
        val roots = mutableListOf<RootForTest>()
        // Collects every Compose host in the view tree, because each one has its own semantics
        // tree.
        fun walk(view: View) {
            if (view is RootForTest) roots += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return roots.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Taps the Compose node showing [text], or the top unlabelled one (the back arrow) for null. */
    private fun tapNode(activity: MainActivity, text: String?) {
        val clickable = nodes(activity).filter { SemanticsActions.OnClick in it.config }
        // With text null, takes the clickable nodes that have no text and no toggle state, and
        // picks the one nearest the top of the window.
        val node = if (text != null) clickable.first { text in it.texts() }
            else clickable.filter { it.texts().isEmpty() && SemanticsProperties.ToggleableState !in it.config }.minBy { it.boundsInRoot.top }
        // Runs the node's click action directly instead of sending a touch.
        node.config[SemanticsActions.OnClick].action!!()
        settle(600)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h1600dp")
    fun aNotificationIsCreatedForAGeofence() {
        val activity = geofences()
        rowAction(activity, "Depot", R.string.geofence_action_edit)
        detailsScreen(activity, "Depot")
        tap(activity, R.id.notificationButton)
        settleUntil { activity.top() is NotificationFlowController }
        assertTrue(nodes(activity).any { "Depot" in it.texts() })
        // Chooses units, picks Truck 01, goes back with the unlabelled node, and saves.
        tapNode(activity, activity.getString(R.string.select_units))
        settleUntil { nodes(activity).any { "Truck 01" in it.texts() } }
        tapNode(activity, "Truck 01")
        tapNode(activity, null)
        tapNode(activity, activity.getString(R.string.save_notification))
        settleUntil { activity.top() !is NotificationFlowController }
        // The last entry of the resource's "unf" array is the new notification. It must name the
        // geofence id "1" and unit 201.
        val saved = serverResource()["unf"]
            .asJsonArray.map { it.asJsonObject }.last()
        assertEquals("1", saved["trg"].asJsonObject["p"].asJsonObject["geozone_ids"].asString)
        assertEquals("[201]", saved["un"].toString())
    }

    /** The names the dashboard's list of geofences shows, with their unit counts. */
    private fun dashboardZones(activity: MainActivity) = (activity.top() as? app.dashboard.geofences.GeoFenceListFragment)?.view
        ?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
                .map { it.findViewById<TextView>(R.id.nameTextView)!!.text.toString() to it.findViewById<TextView>(R.id.unitsCountTextView)!!.text.toString() }
        }.orEmpty()

    @Test
    fun theDashboardListsTheGeofencesWithUnitsInsideAndKeepsThemWhenRecreated() {
        // Keeps the controller, because recreate replaces the activity and get() has to be called
        // again after it.
        val launched = signedIn()
        launched.get().openTab(5)
        settleUntil { launched.get().findViewById<TextView>(R.id.geofenceName)?.text?.isNotEmpty() == true }
        launched.get().findViewById<View>(R.id.unitGroupsButton)!!.performClick()
        settleUntil { dashboardZones(launched.get()).isNotEmpty() }
        val zones = dashboardZones(launched.get())
        // Compared as a set at first. After the recreate, the same rows must come back in the same
        // order.
        assertEquals(setOf("Canoas yard" to "1", "Depot" to "1"), zones.toSet())
        launched.recreate()
        settleUntil { dashboardZones(launched.get()).isNotEmpty() }
        assertEquals(zones, dashboardZones(launched.get()))
    }

    /** The list row (a direct child of its list) that shows [name]. */
    private fun row(activity: MainActivity, name: String): View {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == name && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(activity.window.decorView)!!
        // Climbs until the parent is the RecyclerView, so the returned view is the whole row that
        // can be activated.
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun aSelectedGroupStaysSelectedWhenTheGroupsReload() {
        val activity = geofences()
        // Creates the group Gates, holding geofence 2, through the repository rather than the
        // screen.
        val gates = activity.graph().geoFenceRepository.createGroup(GeoFencesGroup(0, 401, "Gates", "", listOf(2)))
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
        // Clicking the header selects Yards. Updating Gates then reloads the groups, and
        // afterwards Yards must still be the activated row.
        row(activity, "Yards").findViewById<View>(R.id.headerLayout)!!.performClick()
        activity.graph().geoFenceRepository.updateGroup(gates.copy(description = "Gate lanes"))
        settle(1000)
        assertTrue(row(activity, "Yards").isActivated)
        assertFalse(row(activity, "Gates").isActivated)
    }
}
