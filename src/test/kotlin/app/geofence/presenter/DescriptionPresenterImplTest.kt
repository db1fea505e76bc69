/*
 * Wires a DescriptionPresenterImpl to the real geofence stack, down to a local stub server. The
 * presenter's use cases call GeoFenceRepositoryImpl, which is built on a SessionRepository over
 * AppPreferences and on the remote GeoFenceRepository. The test logs in by posting
 * core/use_auth_hash directly and stores the returned eid as the session key. It then creates a
 * geofence on resource 401 and edits its description through the presenter. The presenter answers
 * the view asynchronously, so the test polls the main looper until a result is shown and then
 * reads the geofence back from the server.
 */
package app.geofence.presenter

import android.os.Looper
import androidx.room.Room
import app.bravaro.parse.parseJson
import app.database.AppDatabase
import app.event.EventManagerHolder
import app.geofence.GeoFenceRepositoryImpl
import app.geofence.GeoFenceStore
import app.geofence2.GeoFenceRepository
import app.remote.RemoteHttpClient
import app.remote2.RemoteApiImpl
import app.sync.SessionRepository
import app.usecases.UpdateGeoFenceDescriptionUseCase
import app.usecases.UpdateGeoFencesGroupDescriptionUseCase
import batch.BatchApiImpl
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import geofence2.GeoFenceServiceImpl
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
class DescriptionPresenterImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * In-memory database that allows main-thread queries; it backs the DAOs SessionRepository
     * takes and is closed in stop.
     */
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = AppPreferences(app)
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val remote = GeoFenceRepository(
        GeoFenceServiceImpl(http), ReportRemoteClient(http), RemoteApiImpl(http), BatchApiImpl(http),
        object : UrlHelper { override fun baseUrl() = url }
    )
    private val repository = GeoFenceRepositoryImpl(
        SessionRepository(prefs, db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao()),
        EventManagerHolder().publisher, remote, GeoFenceStore()
    )
    private val presenter = DescriptionPresenterImpl(
        UpdateGeoFenceDescriptionUseCase(repository), UpdateGeoFencesGroupDescriptionUseCase(repository)
    )
    private val shown = mutableListOf<String>()

    @After
    fun stop() {
        server.stop()
        db.close()
    }

    @Test
    fun aGeofencesDescriptionEditedThroughThePresenterReachesTheServer() {
        // The eid field of the login reply is the session id that the direct remote calls below
        // also pass.
        prefs.sessionKey = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/use_auth_hash")
            addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
        }).body!!.parseJson()!!.asJsonObject["eid"].asString
        val fence = remote.createGeoFence(GeoFenceDetailsData(
            resourceId = 401, geoFenceId = 0, name = "Depot", description = "", color = -16711936,
            minVisibleZoom = 1, maxVisibleZoom = 19, type = 3, wParam = 100,
            points = listOf(GeoFencePointData(-51.2, -30.1, 100.0))
        ), prefs.sessionKey)
        presenter.attachView(object : DescriptionView {
            override fun showUpdateSuccess() { shown += "success" }
            override fun showUpdateError() { shown += "error" }
        })

        presenter.updateDescription(401, fence.geoFenceId, "Loading bay")
        // Poll for up to five seconds, idling the main looper each round so that results posted
        // there reach the view; the loop stops at the first shown result.
        val end = System.currentTimeMillis() + 5000
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(listOf("success"), shown)
        assertEquals("Loading bay", remote.fetchGeoFenceDetails(401, fence.geoFenceId, prefs.sessionKey).description)
    }
}
