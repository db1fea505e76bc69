/*
 * Exercises the remote GeoFenceRepository directly against a local stub server, without Room or
 * preferences. A session id from a direct core/use_auth_hash login is passed to each call. A
 * geofence is created, updated with a new description, and read back both through its details and
 * through the resource's list.
 */
package app.geofence2

import app.bravaro.parse.parseJson
import app.remote.RemoteHttpClient
import app.remote2.RemoteApiImpl
import batch.BatchApiImpl
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.data.repository.gis.GeoFencePointData
import geofence2.GeoFenceServiceImpl
import network.UrlHelper
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import report.remote.ReportRemoteClient
import stubs.server.BravaroStubServer

class GeoFenceRepositoryTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val repository = GeoFenceRepository(
        GeoFenceServiceImpl(http), ReportRemoteClient(http), RemoteApiImpl(http), BatchApiImpl(http),
        object : UrlHelper { override fun baseUrl() = url }
    )
    /**
     * Initialized after url, so the server is already running; the eid field of the reply is the
     * session id.
     */
    private val sid = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @After
    fun stop() = server.stop()

    @Test
    fun aGeofenceCreatedAtAPositionKeepsTheDescriptionItIsEditedTo() {
        val details = GeoFenceDetailsData(
            resourceId = 401, geoFenceId = 0, name = "North gate", description = "", color = -16711936,
            minVisibleZoom = 1, maxVisibleZoom = 19, type = 3, wParam = 150,
            points = listOf(GeoFencePointData(-51.1, -30.0, 150.0))
        )

        val created = repository.createGeoFence(details, sid)
        // Reuses the details sent on create, with the id the server assigned copied in, since
        // geoFenceId was sent as 0.
        repository.updateGeoFence(details.copy(geoFenceId = created.geoFenceId, description = "Night entry only"), sid)

        assertEquals("North gate", created.name)
        assertEquals("Night entry only", repository.fetchGeoFenceDetails(401, created.geoFenceId, sid).description)
        // The first element of the returned pair holds the geofences; the name only has to appear
        // among them.
        assertEquals(true, "North gate" in repository.loadGeoFencesAndGroups(401, sid).first.map { it.name })
    }
}
