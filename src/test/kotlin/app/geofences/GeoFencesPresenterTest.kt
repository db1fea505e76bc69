/*
 * Drives GeoFencesPresenter with real collaborators against a local stub server. CanCrudGeoFences
 * runs over GeoFenceRepositoryImpl, the tab use cases share one GeoFencesTabStore, and the
 * analytics tracker records event names. The test logs in, stores the session key and resource
 * 401, creates one geofence on the server and refreshes the repository. It then attaches a view
 * that records tabs and access maps. Becoming visible must set groupsShown. After reload,
 * setEditable(false) and trackEvent, the view must have received tab 1 once and resource 401 as
 * editable once, and the tracker must have received one event.
 */
package app.geofences

import android.os.Looper
import androidx.room.Room
import app.bravaro.parse.parseJson
import app.data.AnalyticsTracker
import app.database.AppDatabase
import app.event.EventManagerHolder
import app.geofence.GeoFenceRepositoryImpl
import app.geofence.GeoFenceStore
import app.geofence2.GeoFenceRepository
import app.remote.RemoteHttpClient
import app.remote2.RemoteApiImpl
import app.sync.SessionRepository
import app.usecase.AnalyticsPostEvent
import batch.BatchApiImpl
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import geofence2.GeoFenceServiceImpl
import interactor.CanCrudGeoFences
import interactor.GeoFencesTabStore
import interactor.GetGeoFencesTab
import interactor.SetGeoFencesTab
import network.UrlHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import report.remote.ReportRemoteClient
import stubs.server.BravaroStubServer

@RunWith(RobolectricTestRunner::class)
class GeoFencesPresenterTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = AppPreferences(app)
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val remote = GeoFenceRepository(
        GeoFenceServiceImpl(http), ReportRemoteClient(http), RemoteApiImpl(http), BatchApiImpl(http),
        object : UrlHelper { override fun baseUrl() = url }
    )
    private val session = SessionRepository(prefs, db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())
    private val repository = GeoFenceRepositoryImpl(session, EventManagerHolder().publisher, remote, GeoFenceStore())
    /**
     * Shared by GetGeoFencesTab and SetGeoFencesTab, so the test can poll groupsShown on it
     * directly.
     */
    private val tabs = GeoFencesTabStore()
    private val events = mutableListOf<String>()
    private val presenter = GeoFencesPresenter(
        CanCrudGeoFences(repository, session), GetGeoFencesTab(tabs), SetGeoFencesTab(tabs),
        AnalyticsPostEvent(object : AnalyticsTracker {
            override fun logEvent(event: AnalyticsEvent) { events += event.name }
            override fun setLogin(login: String) {}
            override fun clear() {}
        }),
        EventManagerHolder().subscriber
    )
    private val shownTabs = mutableListOf<Int>()
    private val access = mutableListOf<Map<Long, Boolean>>()

    @After
    fun stop() {
        server.stop()
        db.close()
    }

    /**
     * Polls for up to five seconds, idling the main looper between checks so that work posted
     * there runs; it returns quietly on timeout and leaves the assertions to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun theTabReopensOnTheGroupsPageAndTheAccountsResourceIsEditable() {
        prefs.sessionKey = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/use_auth_hash")
            addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
        }).body!!.parseJson()!!.asJsonObject["eid"].asString
        prefs.resourceId = 401
        remote.createGeoFence(GeoFenceDetailsData(
            resourceId = 401, geoFenceId = 0, name = "Depot", description = "", color = -16711936,
            minVisibleZoom = 1, maxVisibleZoom = 19, type = 3, wParam = 100,
            points = listOf(GeoFencePointData(-51.2, -30.1, 100.0))
        ), prefs.sessionKey)
        // Pulls the newly created geofence into the repository before the presenter is attached.
        repository.refreshGeoFences()
        presenter.attachView(object : GeoFencesView {
            override fun showEmpty() {}
            override fun setTab(tab: Int) { shownTabs += tab }
            override fun showLoading() {}
            override fun showAccess(access: Map<Long, Boolean>) { this@GeoFencesPresenterTest.access += access }
            override fun showError() {}
        })

        presenter.setVisible(true)
        // The groups page must be marked shown before the remaining presenter calls are made.
        waitFor { tabs.groupsShown }
        presenter.reload()
        presenter.setEditable(false)
        presenter.trackEvent("switch_geofences_view")
        waitFor { shownTabs.isNotEmpty() && access.isNotEmpty() && events.isNotEmpty() }

        assertEquals(listOf(1), shownTabs)
        // Access is keyed by resource id, and resource 401 must be reported as true even after
        // setEditable(false).
        assertEquals(listOf(mapOf(401L to true)), access)
        assertEquals(listOf("switch_geofences_view"), events)
    }
}
