package start

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di.AppGraph
import app.geofence.presenter.GeoFenceDescriptionFragment
import app.geofence.presenter.GeoFenceDetailsPresenter
import app.geofence.presenter.GeoFenceDetailsView
import app.geofence.presenter.VisibilityPickerDialog
import app.notifications.flow.NotificationFlowController
import br.rastreasul.rastreasul.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.App
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.jalberix.bravaro.presentation.MainActivity
import model.GeoFence2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The geofences tab (root tab 4) and the geofence screens from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GeoFenceJobsTest : OnStubServer() {

    private val depot = GeoFence2(1, 401, "Depot", "Main depot")

    /** Signed in, on the geofences tab with its list shown. */
    private fun geofences(): MainActivity = signedIn().get().also { activity ->
        activity.openTab(4)
        settleUntil { "Canoas yard" in screenTexts(activity) }
    }

    /** Opens the row menu of the row showing [name] and picks [action]. */
    private fun rowAction(activity: MainActivity, name: String, action: Int) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == name && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(activity.window.decorView)!!
        while (row.findViewById<View>(R.id.moreButton) == null) row = row.parent as View
        row.findViewById<View>(R.id.moreButton)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == activity.getString(action) }
        menu.performIdentifierAction(item.itemId, 0)
        settle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(1000)
    }

    private fun MainActivity.graph() = App.get(this).appComponent() as AppGraph

    /** What the geofence details presenter shows (the details screen's part that the tests read). */
    private class Shown : GeoFenceDetailsView {
        var details: GeoFenceDetails? = null
        var address: String? = null
        var measure: Int? = null
        var geoFence: GeoFence2? = null
        override fun setVisibility(visible: Boolean) {}
        override fun showGeoFenceWithVisibility(geoFence: GeoFence2, visible: Boolean) { this.geoFence = geoFence }
        override fun showAddress(address: String) { this.address = address }
        override fun showMeasure(measure: Int) { this.measure = measure }
        override fun updateGroups(groups: List<GeoFencesGroup>) {}
        override fun setLoading() {}
        override fun showGeoFenceDetails(details: GeoFenceDetails) { this.details = details }
        override fun showUpdatedGeoFence(geoFence: GeoFence2, visible: Boolean) { this.geoFence = geoFence }
        override fun showCopyGeoFenceError() {}
        override fun showCopiedGeoFence(geoFence: GeoFence2) { this.geoFence = geoFence }
    }

    private fun details(activity: MainActivity): Pair<GeoFenceDetailsPresenter, Shown> {
        val presenter = activity.component.geoFenceDetailsPresenter()
        val shown = Shown()
        presenter.attachView(shown)
        presenter.loadGeoFenceDetails(depot)
        settleUntil { shown.details?.groupsForThisGeofence != null }
        return presenter to shown
    }

    private fun zoneNames(activity: MainActivity) = activity.graph().geoFenceLocal.getGeoFences().map { it.name }

    @Test
    fun theTabShowsTheGeofencesAndTheGroupsWithTheirGeofences() {
        val activity = geofences()
        assertEquals(listOf("BR-116", "Canoas yard", "Depot"), listed(activity))
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
        assertTrue("Yards" in screenTexts(activity))
    }

    /** The names the geofence list page shows. */
    private fun listed(activity: MainActivity): List<String> {
        val page = activity.root().tab()!!.childRouters.flatMap { it.backstack }.map { it.controller }
            .first { it is app.geofences.ui.GeoFenceListFragment<*> }
        val list = page.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameTextView)!!.text.toString() }
    }

    @Test
    fun theSearchFiltersTheList() {
        val activity = geofences()
        activity.findViewById<EditText>(R.id.searchView)!!.setText("can")
        settle()
        assertEquals(listOf("Canoas yard"), listed(activity))
    }

    @Test
    fun aGeofenceIsCreatedAtTheMapPosition() {
        val activity = geofences()
        activity.findViewById<View>(R.id.createGeofenceButton)!!.performClick()
        settle()
        val at = (activity.root().tab()!!.childRouters.firstNotNullOf { it.getControllerWithTag("GeoFencesMapController") }
            as app.tracking.BaseMapController).cameraPosition!!
        val shown = Shown()
        activity.component.geoFenceDetailsPresenter().apply { attachView(shown) }
            .createGeoFence("Gate", "North gate", 1, 19, 0x7f00ff00, GeoFencePoint(at.longitude, at.latitude, 50.0), true, null)
        settleUntil { shown.geoFence != null }
        assertEquals("Gate", shown.geoFence!!.name)
        assertTrue("Gate" in zoneNames(activity))
    }

    @Test
    fun aGeofenceIsEditedCopiedAndDeleted() {
        val activity = geofences()
        val (presenter, shown) = details(activity)
        presenter.updateGeoFence(shown.details!!, "Main depot", null, null, null, 3, null, null, null, true, null)
        settleUntil { shown.geoFence != null }
        assertTrue("Main depot" in zoneNames(activity))
        shown.geoFence = null
        presenter.copyGeoFence(shown.details!!)
        settleUntil { shown.geoFence != null }
        assertEquals(4, zoneNames(activity).size)

        rowAction(activity, "Canoas yard", R.string.geofence_action_delete)
        confirm()
        assertFalse("Canoas yard" in zoneNames(activity))
    }

    private fun groups(activity: MainActivity) = activity.graph().geoFenceLocal.getGroups().associate { it.name to it.description }

    @Test
    fun aGroupIsCreatedEditedAndDeleted() {
        val activity = geofences()
        activity.graph().geoFenceRepository.createGroup(GeoFencesGroup(0, 401, "Gates", "", listOf(1)))
        assertEquals(setOf("Yards", "Gates"), groups(activity).keys)

        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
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
    fun aDescriptionIsViewedAndEdited() {
        val activity = geofences()
        rowAction(activity, "Depot", R.string.geofence_action_edit_description)
        assertTrue(activity.top() is GeoFenceDescriptionFragment<*>)
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        activity.findViewById<EditText>(R.id.descriptionTextView)!!.setText("Depot and workshop")
        activity.findViewById<View>(R.id.doneImageButton)!!.performClick()
        settle(1000)
        assertEquals("Depot and workshop", activity.graph().geoFenceLocal.getGeoFences().first { it.name == "Depot" }.description)
    }

    @Test
    fun theDetailsShowTheGroupsTheAddressAndTheMeasure() {
        val activity = geofences()
        val (presenter, shown) = details(activity)
        assertEquals(listOf("Yards"), shown.details!!.groupsForThisGeofence!!.map { it.name })
        presenter.resolveAddress(-30.0346, -51.2177)
        presenter.loadResourceMeasure(401)
        settleUntil { shown.address != null && shown.measure != null }
        assertNotNull(shown.address)
        assertEquals(0, shown.measure)
    }

    class Picks : Controller(), VisibilityPickerDialog.Listener {
        var picked: Int? = null
        override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup, savedViewState: android.os.Bundle?) = View(inflater.context)
        override fun onVisibilityPicked(requestCode: Int, visibility: Int) { picked = visibility }
    }

    @Test
    fun theVisibilityIsChosenInItsPicker() {
        val activity = geofences()
        val listener = Picks()
        activity.router.pushController(com.bluelinelabs.conductor.RouterTransaction.with(listener))
        activity.component.geoFenceDetailsPresenter().pickVisibility(3, 1, listener)
        settle()
        assertTrue(activity.top() is VisibilityPickerDialog)
        activity.window.decorView.findViewWithTag<RadioButton>(2)!!.isChecked = true
        settle()
        assertEquals(2, listener.picked)
    }

    @Test
    fun aNotificationIsCreatedForAGeofence() {
        val activity = geofences()
        activity.component.geoFenceDetailsPresenter().openNotificationFlow(activity, depot)
        settle(1000)
        assertTrue(activity.top() is NotificationFlowController)
    }

    /** The names the dashboard's list of geofences shows, with their unit counts. */
    private fun dashboardZones(activity: MainActivity) = (activity.top() as? app.dashboard.geofences.GeoFenceListFragment)?.view
        ?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }
                .map { it.findViewById<TextView>(R.id.nameTextView)!!.text.toString() to it.findViewById<TextView>(R.id.unitsCountTextView)!!.text.toString() }
        }.orEmpty()

    @Test
    fun theDashboardListsTheGeofencesWithUnitsInsideAndKeepsThemWhenRecreated() {
        val launched = signedIn()
        launched.get().openTab(5)
        settleUntil { launched.get().findViewById<TextView>(R.id.geofenceName)?.text?.isNotEmpty() == true }
        launched.get().findViewById<View>(R.id.unitGroupsButton)!!.performClick()
        settleUntil { dashboardZones(launched.get()).isNotEmpty() }
        val zones = dashboardZones(launched.get())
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
        while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun aSelectedGroupStaysSelectedWhenTheGroupsReload() {
        val activity = geofences()
        val gates = activity.graph().geoFenceRepository.createGroup(GeoFencesGroup(0, 401, "Gates", "", listOf(2)))
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        settleUntil { "Yards" in screenTexts(activity) }
        row(activity, "Yards").findViewById<View>(R.id.headerLayout)!!.performClick()
        activity.graph().geoFenceRepository.updateGroup(gates.copy(description = "Gate lanes"))
        settle(1000)
        assertTrue(row(activity, "Yards").isActivated)
        assertFalse(row(activity, "Gates").isActivated)
    }
}
