/*
 * Runs CreateGeoFenceUseCase on the real repository chain against a local stub server. The session
 * key from a direct core/use_auth_hash login and resource 401 are written to AppPreferences. The
 * SessionRepository over those preferences is shared by the use case and GeoFenceRepositoryImpl.
 * The use case gets a name, zoom range, colour and a single point, and its Either result must be
 * Right. The created geofence must belong to resource 401 and have type 3.
 */
package app.geofence.usecase

import androidx.room.Room
import app.bravaro.parse.parseJson
import app.database.AppDatabase
import app.event.EventManagerHolder
import app.geofence.GeoFenceRepositoryImpl
import app.geofence.GeoFenceStore
import app.geofence2.GeoFenceRepository
import app.remote.RemoteHttpClient
import app.remote2.RemoteApiImpl
import app.result.Either
import app.sync.SessionRepository
import batch.BatchApiImpl
import com.jalberix.bravaro.domain.entities.geofences.GeoFencePoint
import geofence2.GeoFenceServiceImpl
import kotlinx.coroutines.runBlocking
import network.UrlHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences
import report.remote.ReportRemoteClient
import stubs.server.BravaroStubServer

@RunWith(RobolectricTestRunner::class)
class CreateGeoFenceUseCaseTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
    private val prefs = AppPreferences(app)
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val session = SessionRepository(prefs, db.itemDao(), db.notificationMessageDao(), db.monitoringDao(), db.trackDao())
    private val repository = GeoFenceRepositoryImpl(
        session, EventManagerHolder().publisher,
        GeoFenceRepository(
            GeoFenceServiceImpl(http), ReportRemoteClient(http), RemoteApiImpl(http), BatchApiImpl(http),
            object : UrlHelper { override fun baseUrl() = url }
        ),
        GeoFenceStore()
    )

    @After
    fun stop() {
        server.stop()
        db.close()
    }

    @Test
    fun aGeofenceCreatedAtAPointIsACircleOfTheAccount() = runBlocking {
        prefs.sessionKey = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
            addParam("svc", "core/use_auth_hash")
            addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
        }).body!!.parseJson()!!.asJsonObject["eid"].asString
        // The created geofence's resourceId is checked against this value, which the use case
        // receives only through the session, not through its arguments.
        prefs.resourceId = 401

        val created = (CreateGeoFenceUseCase(repository, session)
            .invoke("Yard", "", 1, 19, -16711936, GeoFencePoint(-51.2, -30.1, 150.0), null)
            .run() as Either.Right).r
        assertEquals(401L, created.resourceId)
        assertEquals(3, created.type)
    }
}
