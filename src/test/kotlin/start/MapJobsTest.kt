package start

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.tracking.NavigationRouter
import app.units3.UnitController
import app.units4.UnitsMapFragment
import br.rastreasul.rastreasul.R
import clustering.Cluster
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.jalberix.bravaro.presentation.MainActivity
import entities.UnitMarker
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The units map tab, from the start: unit markers, clusters, centring on a unit, map type and layers. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest : OnStubServer() {

    /** The unit ids each marker stands for: one for a unit's marker, several for a cluster. */
    private fun Marker.unitIds(): List<Long> = when (val tag = tag) {
        is UnitMarker -> listOf(tag.unitId)
        is Cluster<*> -> tag.items.map { (it as UnitMarker).unitId }
        else -> emptyList()
    }

    private fun MainActivity.mapTab(): UnitsMapFragment {
        val tab = openTab(1) as UnitsMapFragment
        settleUntil { tab.mapController.googleMap()?.markers.orEmpty().flatMap { it.unitIds() }.size == 4 }
        settle(500)
        return tab
    }

    /** The map tab with its settings screen opened by the layers button. */
    private fun MainActivity.mapSettings(): UnitsMapFragment {
        val tab = mapTab()
        findViewById<View>(R.id.layersButton)!!.performClick()
        settleUntil { screenTexts(this).contains(getString(R.string.map_layer)) }
        return tab
    }

    /**
     * Lets the last screen finish starting before the runner drops the main looper's messages:
     * Compose's main dispatcher lives for the whole run, and a dispatch dropped unrun leaves it
     * waiting for good, so no later test's Compose effects (the settings load among them) run.
     */
    @After
    fun letTheScreenSettle() = settle(1000)

    @Test
    fun theMapShowsAMarkerForEachUnitAtItsPosition() {
        val map = signedIn().get().mapTab().mapController.googleMap()!!
        val truck = map.markers.single { it.unitIds() == listOf(201L) }
        assertEquals(listOf(201L, 202L, 203L, 204L), map.markers.flatMap { it.unitIds() }.sorted())
        assertEquals(-30.0346, truck.position.latitude, 1e-6)
    }

    @Test
    fun groupedUnitsShareAClusterWhoseTapCentresOnAUnitAndListsItsUnitsToOpen() {
        val activity = signedIn().get()
        val tab = activity.mapSettings()
        click(activity, activity.getString(R.string.group_units))
        activity.onBackPressed()
        val map = { tab.mapController.googleMap()!! }
        // Truck 01 and Van 04 stand 1 km apart: grouped, they share a marker at the zoom that frames all four.
        settleUntil { map().markers.any { it.unitIds().size == 2 } }
        val cluster = map().markers.single { it.unitIds().size == 2 }
        assertEquals(listOf(201L, 204L), cluster.unitIds().sorted())
        map().clickMarker(cluster)
        settle(500)
        val first = (cluster.tag as Cluster<*>).items[0] as UnitMarker
        assertEquals(first.longitude, map().cameraPosition.target.longitude, 1e-6)
        val list = (activity.root().tab()!!.view as ViewGroup).getChildAt(0) as ListView
        assertEquals(listOf("Truck 01", "Van 04"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 0)
        settleUntil { activity.top() is UnitController }
        assertTrue(activity.top() is UnitController)
    }

    @Test
    fun theLayerChosenInTheMapSettingsIsTheMapsType() {
        val activity = signedIn().get()
        val tab = activity.mapSettings()
        click(activity, activity.getString(R.string.map_layer))
        click(activity, activity.getString(R.string.map_type_google_satellite))
        activity.onBackPressed()
        settle()
        activity.onBackPressed()
        settleUntil { tab.mapController.googleMap()?.mapType == GoogleMap.MAP_TYPE_SATELLITE }
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, tab.mapController.googleMap()!!.mapType)
    }

    @Test
    fun theLocationButtonAsksForFineAndCoarseLocation() {
        val activity = signedIn().get()
        activity.mapTab()
        activity.findViewById<View>(R.id.targetImageView)!!.performClick()
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toSet()
        assertEquals(setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked)
    }

    /** Taps the Compose node that shows [label], as a user would, and lets the screen settle. */
    private fun click(activity: Activity, label: String) {
        val roots = mutableListOf<RootForTest>()
        fun walk(v: View) {
            if (v is RootForTest) roots += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        fun node() = roots.onEach { (it as View).requestLayout() }.also { settle() }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
            .lastOrNull { label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && it.config.getOrNull(SemanticsActions.OnClick) != null }
        settleUntil { node() != null }
        (node() ?: error("no $label in ${screenTexts(activity)}")).config[SemanticsActions.OnClick].action!!.invoke()
        settle(500)
    }
}
