/*
 * Exercises GeoFenceServiceImpl on a test server, signed in through core/use_auth_hash when the
 * test class is created. fetchZone in "create" mode adds a geofence to resource 401. zoneNames
 * then reads that resource's geofences back through updateDataFlags to show the new one.
 * updateZone in "delete" mode removes it, and the list is read again.
 */
package geofence2

import app.bravaro.parse.parseJson
import app.remote.RemoteHttpClient
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import flags.GeoFenceFlags
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.BravaroStubServer

class GeoFenceServiceImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val service = GeoFenceServiceImpl(http)
    /**
     * Field initializers run in order, so url, and with it the started server, exists before this
     * sign-in request is sent.
     */
    private val sid = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @After
    fun stop() = server.stop()

    /**
     * Asks for avl_resource items with the geofence and geofence-group flags ORed together.
     * single() fails the test unless exactly one resource comes back.
     */
    private fun zoneNames(): List<String> {
        val spec = JsonObject().apply {
            addProperty("type", "type"); addProperty("data", "avl_resource"); addProperty("max_items", -1)
            addProperty("mode", 1); addProperty("flags", GeoFenceFlags.GEOFENCES.flag() or GeoFenceFlags.GEOFENCES_GROUPS.flag())
        }
        val params = JsonObject().apply { add("spec", JsonArray().apply { add(spec) }) }
        return service.updateDataFlags(401, url, params.toString(), sid).value!!.single().geoFences!!.map { it.name }
    }

    @Test
    fun aCreatedGeofenceIsListedWithTheResourceAndADeletedOneIsGone() {
        // An id of 0 together with callMode "create" asks the server to make a new geofence. The
        // single point in "p" gives its centre and radius.
        val params = JsonObject().apply {
            addProperty("itemId", 401); addProperty("id", 0); addProperty("n", "North gate"); addProperty("d", "")
            addProperty("t", 3); addProperty("w", 150); addProperty("f", 0x70); addProperty("c", 0xFF00FF00L)
            addProperty("min", 0); addProperty("max", 18); addProperty("callMode", "create")
            add("p", JsonArray().apply { add(JsonObject().apply { addProperty("x", -51.1); addProperty("y", -30.0); addProperty("r", 150) }) })
        }

        val created = service.fetchZone(url, params.toString(), 401, sid).value!!

        assertEquals("North gate", created.name)
        // The new geofence is listed after the three the resource already had.
        assertEquals(listOf("Depot", "Canoas yard", "BR-116", "North gate"), zoneNames())
        // The result of updateZone is not checked here; the next assertion checks its effect on
        // the list instead.
        service.updateZone(url, JsonObject().apply {
            addProperty("itemId", 401); addProperty("id", created.id); addProperty("callMode", "delete")
        }.toString(), 401, sid)
        assertEquals(false, "North gate" in zoneNames())
    }
}
