/*
 * Drives the signed-in main activity through the monitoring, groups, dashboard and units-map tabs
 * under Robolectric, then checks lists, popup menus, dialogs, toasts, started intents and
 * permission requests. Small helpers find a unit's row by its stable id, pick an item from the
 * latest popup menu, type into the search field and read every TextView under a view. serverCall
 * talks to the server at ServerSettings.baseUrl as a second client, so a test can change the
 * account's data before or while the app shows it. Each action is followed by settle or
 * settleUntil before its asserts read the screen.
 */
package start

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.config.ServerSettings
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonParser
import java.net.URLEncoder
import androidx.recyclerview.widget.RecyclerView
import app.commands.CommandRequest
import app.dialogs.ReportFragment
import app.units3.UnitController
import app.units3.UnitsFragment
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import track.TrackController

/**
 * The 1600dp height gives the RecyclerViews room to lay out more rows at once.
 * findViewHolderForItemId and rows only see rows that are laid out, and nothing here scrolls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class MonitoringJobsTest : OnStubServer() {

    /**
     * A tab's controller hosts its own router. This returns the controller on top of that child
     * router's back stack, such as the UnitsFragment inside tab 7. first() throws if the
     * controller has no child router.
     */
    private fun Controller.inner(): Controller = childRouters.first().backstack.last().controller

    private fun texts(activity: MainActivity) = screenTexts(activity)

    /**
     * Only the row views the RecyclerView has attached, not every item of its adapter.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /** Calls the stand-in server as another client of the account would (signed in by the auth hash). */
    private fun serverCall(svc: String, params: String) {
        // Each call is a blocking GET on the ajax endpoint, and readText returns the whole reply
        // body.
        fun call(q: String) = java.net.URL("${ServerSettings.baseUrl}/bravaro/ajax.html?$q").readText()
        // The svc params are JSON, so they are encoded before going into the query string.
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        // Trades the account's auth hash for a session first. The reply's "eid" field is the id
        // the real call needs as sid, and a reply without it throws here.
        val sid = JsonParser.parseString(call("svc=core/use_auth_hash&params=" + enc("{\"authHash\":\"$AUTH_HASH\"}"))).asJsonObject["eid"].asString
        // The reply is not checked. A rejected update only shows as a later assert failing.
        call("svc=$svc&params=${enc(params)}&sid=$sid")
    }

    /** The monitoring tab's row of the unit [id], once the list shows its units. */
    private fun MainActivity.unitRow(id: Long): View {
        // Truck 01 appearing is the sign that the monitoring list has loaded its units.
        openTab(7)
        settleUntil { screenTexts(this).contains("Truck 01") }
        // Returns null, and so fails on !!, if the row with that id is not laid out.
        return window.decorView.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!.findViewHolderForItemId(id)!!.itemView
    }

    /** Picks the enabled item [id] of the menu that is shown. */
    private fun menuItem(id: Int) {
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = popup.menu.findItem(id)
        // Asserting first makes a disabled item fail with its title, rather than leaving the test
        // to fail later for another reason.
        assertTrue("${item.title} is enabled", item.isEnabled)
        // Calls the popup's item listener directly, as a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        settle()
    }

    private fun search(activity: MainActivity, text: String) {
        // The list filters as the text changes, so the helper only sets the text and settles.
        activity.findViewById<EditText>(R.id.searchView)!!.setText(text)
        settle()
    }

    @Test
    fun monitoringListLoadsSearchesRefreshesAndSwipesAUnitOut() {
        val activity = signedIn().get()
        // openTab returns the tab's controller; the units list sits one router below it.
        val units = activity.openTab(7)!!.inner() as UnitsFragment
        settleUntil { screenTexts(activity).containsAll(listOf("Truck 01", "Truck 02")) }
        assertTrue(texts(activity).containsAll(listOf("Truck 01", "Truck 02")))

        // "van" must find Van 03, so the search ignores case, and it must hide Truck 01.
        search(activity, "van")
        val shown = texts(activity)
        assertTrue(shown.contains("Van 03") && !shown.contains("Truck 01"))
        // Clears the search so the dismissal below sees every unit's position.
        search(activity, "")

        val adapter = units.unitsAdapter
        // Looks up unit 202's adapter position by stable id and dismisses it, as a swipe would.
        adapter.onItemDismissed((0 until adapter.itemCount).first { adapter.getItemId(it) == 202L })
        settle(1000)
        // The reload after the dismissal checks that Truck 02 stays out of the list and does not
        // come back from the server.
        units.reload()
        settle(2000)
        val after = texts(activity)
        assertTrue(after.contains("Truck 01") && !after.contains("Truck 02"))
    }

    /** The list's rows are read by id: the search finds the renamed unit only when the refresh has reloaded it from the server. */
    @Test
    fun refreshReloadsAUnitRenamedOnTheServer() {
        val activity = signedIn().get()
        val units = activity.openTab(7)!!.inner() as UnitsFragment
        settleUntil { screenTexts(activity).contains("Truck 01") }
        // Renames unit 201 on the server, Truck 01 to Truck 99, after the list has already shown
        // the old name.
        serverCall("item/update_name", """{"itemId":201,"name":"Truck 99"}""")
        units.reload()
        settle(2000)
        search(activity, "Truck 99")
        // Filtering by "Truck 99" can keep unit 201 only if the reload brought in the new name.
        // Unit 202 must drop out.
        settleUntil { units.unitsAdapter.hasUnit(201) }
        assertTrue(units.unitsAdapter.hasUnit(201) && !units.unitsAdapter.hasUnit(202))
    }

    @Test
    fun newUnitsOfTheAccountAreAddedToTheListWhenTheUserSaysYes() {
        // Before sign-in, user item 101's properties monu and m_monu list only units 201 to 203.
        // Unit 204 of the account is therefore one the list has not taken in yet.
        serverCall("item/update_custom_property", """{"itemId":101,"name":"monu","value":"[201,202,203]"}""")
        serverCall("item/update_custom_property", """{"itemId":101,"name":"m_monu","value":"[201,202,203]"}""")
        val activity = signedIn().get()
        val units = activity.openTab(7)!!.inner() as UnitsFragment
        settleUntil { screenTexts(activity).contains("Truck 01") }
        assertFalse(units.unitsAdapter.hasUnit(204))

        // Finds the dialog among all shown dialogs by its message, because other dialogs may be
        // open too, then presses its positive button.
        ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>()
            .first { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Add new units?" }
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { units.unitsAdapter.hasUnit(204) }
        assertTrue(units.unitsAdapter.hasUnit(204))
    }

    /**
     * Scans adapter items by stable id, so it also sees units whose rows are not laid out.
     */
    private fun app.units3.UnitsListAdapter.hasUnit(id: Long) = (0 until itemCount).any { getItemId(it) == id }

    @Test
    fun theUnitMenuCopiesAndSharesTheLocationAndOpensNavigationTrackReportAndCommands() {
        val activity = signedIn().get()
        val list = activity.unitRow(201L).parent as RecyclerView
        // Looks the row up afresh for each menu round, because the view for item 201 can be
        // rebound between actions.
        val truck = { list.findViewHolderForItemId(201L)!!.itemView }

        truck().performLongClick()
        settle()
        menuItem(R.id.copyCoordinates)
        // The copy item starts a chooser-style intent whose EXTRA_INTENT carries the text.
        // Coordinates are printed with seven decimals here.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("-30.0346000, -51.2177000", shared.getStringExtra(Intent.EXTRA_TEXT))

        truck().performLongClick()
        settle()
        menuItem(R.id.itemShareLocation)
        settle()
        val location = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share location prints the same point with four decimals.
        assertEquals("-30.0346, -51.2177", location.getStringExtra(Intent.EXTRA_TEXT))

        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:-30.0346000,-51.2177000?z=0"))
        // Registers an app for the geo intent, so the navigation-apps item has something to start.
        // The check below compares only the started intent's URI.
        shadowOf(activity.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "maps.app"; name = "maps.app.Main" } })
        truck().performLongClick()
        settle()
        menuItem(R.id.itemNavigationApps)
        assertEquals(geo.data, shadowOf(activity).nextStartedActivity.data)

        // Each of the three items is reached by a fresh long click. The screen it opens is
        // recorded and then popped, so the next round starts from the list again.
        val opened = listOf(R.id.itemBuildTrack, R.id.itemMakeReport, R.id.itemSendCommand).map { id ->
            truck().performLongClick()
            settle()
            menuItem(id)
            settle(500)
            activity.top().also { activity.router.popCurrentController(); settle() }
        }
        assertTrue(opened[0] is TrackController)
        assertTrue(opened[1] is ReportFragment)
        assertTrue(opened[2] is CommandRequest)
    }

    @Test
    fun aCommandPickedInTheUnitMenuReachesTheServer() {
        val activity = signedIn().get()
        activity.unitRow(202L).performLongClick()
        settle()
        menuItem(R.id.itemSendCommand)
        // Child 2 of the command screen's root view is the commands list, a fixed layout position.
        val commands = (activity.top().view as ViewGroup).getChildAt(2) as ListView
        // The commands load from the server, so the test waits until the adapter has at least one.
        settleUntil { (commands.adapter?.count ?: 0) > 0 }
        commands.performItemClick(commands, 0, 0)
        // The toast only comes after the send completes; its text is compared with the
        // sent-command string.
        settleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast())
    }

    /** On the first start the first unit's tile slides aside and back, to show that rows swipe. */
    @Test
    fun theSwipePromoSlidesTheFirstTile() {
        val activity = signedIn().get()
        val tile = activity.unitRow(201L)
        // A negative translationX means the tile has slid to the left during the promo.
        settleUntil { tile.translationX < 0f }
        assertTrue(tile.translationX < 0f)
    }

    @Test
    fun aGroupOpensAloneAndListsItsOwnUnits() {
        val activity = signedIn().get()
        // Tab 0 is the groups list, which has loaded once "Vans" shows.
        activity.openTab(0)
        settleUntil { screenTexts(activity).contains("Vans") }
        val groups = activity.window.decorView.findViewById<RecyclerView>(R.id.recyclerView)!!
        rows(groups).first { it.findViewById<TextView>(R.id.titleView)?.text == "Trucks" }.performClick()
        settle(1000)
        val shown = texts(activity)
        // Truck 01 and Truck 02 must show and Van 03 must not, so only the Trucks group's units
        // are listed.
        assertTrue(shown.containsAll(listOf("Truck 01", "Truck 02")) && "Van 03" !in shown)
    }

    @Test
    fun unitDetailsShowTheSensorsAndParametersWithoutPoppingUpTheUnitMenu() {
        val activity = signedIn().get()
        // A plain click opens the details screen. The null popup check below shows that no
        // long-click menu opened along with it.
        activity.unitRow(201L).performClick()
        settle(3000)
        assertTrue(activity.top() is UnitController)
        assertTrue(texts(activity).containsAll(listOf("Truck 01", activity.getString(R.string.page_title_info), activity.getString(R.string.sensors), activity.getString(R.string.info_section_settings))))
        assertNull(ShadowPopupMenu.getLatestPopupMenu())

        val info = activity.top().view!!.findViewById<RecyclerView>(R.id.recycler)!!
        listOf(R.string.sensors, R.string.message_params).forEach { title ->
            rows(info).first { ((it as ViewGroup).getChildAt(0) as TextView).text == activity.getString(title) }.performClick()
            settle()
        }
        assertTrue(texts(activity).containsAll(listOf("Ignition", "Fuel level", "224.4 l", "pwr_ext")))
    }

    @Test
    fun aDashboardGeofenceListsItsUnitsAndOpensOneAndTheirArrowsLeadBack() {
        val activity = signedIn().get()
        // Tab 5 is the dashboard. Its geofence list's first row is Depot, and that row opens the
        // geofence's unit list.
        activity.openTab(5)
        settleUntil { screenTexts(activity).contains("Depot") }
        activity.window.decorView.findViewById<RecyclerView>(R.id.geofenceList)!!.getChildAt(0).performClick()
        settle(1000)
        assertTrue(activity.top() is unitlist.UnitListFragment)
        assertTrue(texts(activity).containsAll(listOf("Depot", "Truck 01")))

        val list = activity.top().view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)!!
        rows(list).first().performClick()
        settle(1000)
        assertTrue(activity.top() is UnitController)
        // Each back arrow pops one screen: unit details, then the geofence's list, ending at the
        // root controller.
        activity.tapBackArrow()
        assertTrue(activity.top() is unitlist.UnitListFragment)
        activity.tapBackArrow()
        assertTrue(activity.top() === activity.root())
    }

    @Test
    fun dashboardCountsTheUnitsAndOpensTheUnitsOfAStatus() {
        val activity = signedIn().get()
        activity.openTab(5)
        settle(3000)
        // The top button that opens the geofences' list says so.
        assertEquals(activity.getString(R.string.geofences), activity.findViewById<TextView>(R.id.unitGroupsButton)!!.text.toString())
        val cards = activity.window.decorView.findViewById<RecyclerView>(R.id.stateList)!!
        // Card 1 is the offline card, listing Truck 01 and Van 04.
        rows(cards)[1].performClick()
        settle(1000)
        assertTrue(activity.top() is dashboard.UnitListFragment)
        assertTrue(texts(activity).containsAll(listOf("Offline", "Truck 01", "Van 04")))
        activity.router.popCurrentController()
        settle(1000)

        // The units' last messages are of two days ago: they have messages, but no current data.
        val noCurrentData = activity.getString(R.string.dashboard_no_actual_state)
        // A card title may wrap, so newlines become spaces before comparing it with the
        // no-current-data string.
        rows(activity.window.decorView.findViewById(R.id.stateList)!!).first { row -> screenTextsOf(row).any { it.replace("\n", " ") == noCurrentData } }.performClick()
        settle(1000)
        assertTrue(texts(activity).containsAll(listOf(noCurrentData, "Truck 01", "Van 04")))
    }

    /**
     * Collects TextView texts depth-first in child order. A leaf that is not a TextView adds
     * nothing.
     */
    private fun screenTextsOf(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { screenTextsOf(view.getChildAt(it)) } else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun groupsListShowsTheGroupsAndItsMenuSendsACommandToTheGroupsUnits() {
        val activity = signedIn().get()
        activity.openTab(0)
        settleUntil { screenTexts(activity).contains("Vans") }
        assertTrue(texts(activity).containsAll(listOf("Trucks", "Vans")))
        // The groups list's more button opens a menu whose send-command item opens CommandRequest.
        activity.window.decorView.findViewById<View>(R.id.moreButton)!!.performClick()
        settle()
        menuItem(R.id.itemSendCommand)
        val command = activity.top() as CommandRequest
        // The command screen's args hold one long array under their first key. Here it is the
        // Trucks group's units, 201 and 202.
        assertEquals(listOf(201L, 202L), command.args.getLongArray(command.args.keySet().first())!!.toList())
    }

    @Test
    fun unitsMapAsksForCoarseAndFineLocation() {
        val activity = signedIn().get()
        activity.openTab(1)
        settle(3000)
        val target = activity.window.decorView.findViewById<View>(R.id.targetImageView)!!
        // The location button must be visible on the map tab before it is tapped.
        assertTrue(target.isShown)
        target.performClick()
        settle()
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        // containsAll accepts the two permissions in either order, and other permissions too.
        assertTrue(asked.containsAll(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)))
    }
}
