/*
 * Runs BatchApiImpl against a test server that each test starts, signed in through
 * core/use_auth_hash. A BatchRequest collects several service calls, and each call carries its own
 * parser. execute sends them together, and the answers are read back in one of three ways: by svc
 * name, by an extra key passed to add, or by position in results. A failing entry holds its own
 * error while its neighbours still parse. A batch sent with an unknown session id fails as a
 * whole, with a single error on the result.
 */
package batch

import app.bravaro.parse.ResourceDataParser
import app.bravaro.parse.UserLocaleParser
import app.bravaro.parse.ZoneDataCallback
import app.bravaro.parse.ZonesByPointCallback
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import app.remote.ErrorAwareJsonParser
import app.remote.RemoteHttpClient
import app.bravaro.parse.parseJson
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.remote.item.UserLocaleResponse
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.server.BravaroStubServer

class BatchApiImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())

    @After
    fun stop() = server.stop()

    /**
     * Posts the auth hash as form fields and reads the "eid" field of the JSON answer, which later
     * calls pass as their session id. If the body is missing or is not JSON, the !! fails the test
     * at this point.
     */
    private fun signIn(): String = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @Test
    fun batchAnswersAreReadBySvcKeyAndPositionAndAFailedEntryKeepsItsError() {
        // The spec asks for avl_resource items. ResourceDataParser is given 401, and the test
        // expects that id back both on the resource and on its report templates.
        val resourceSpec = JsonObject().apply {
            addProperty("type", "type"); addProperty("data", "avl_resource")
            addProperty("max_items", -1); addProperty("mode", 1); addProperty("flags", 0x2100)
        }
        val badCommand = JsonObject().apply { addProperty("itemId", 201); addProperty("commandName", "no_such") }
        // The third add takes an extra key, "resources", before its params. That key, not the svc
        // name, is what response["resources"] finds later, while the first entry is read by its
        // svc name and the second by index 1.
        val request = BatchRequest()
            .add("user/get_locale", JsonObject().apply { addProperty("userId", 101) }, UserLocaleParser(Gson()))
            .add("unit/exec_cmd", badCommand, ErrorAwareJsonParser(Gson()))
            .add("core/update_data_flags", "resources", JsonObject().apply { add("spec", JsonArray().apply { add(resourceSpec) }) },
                ResourceDataParser(Gson(), 401))

        val response = BatchApiImpl(http).execute(url, request, signIn()).value!!

        assertEquals(1, (response.getResult("user/get_locale")!!.value as UserLocaleResponse).firstWeekDay)
        // Entry 1 is the exec_cmd call for a command that does not exist. It ends with error code
        // 4, yet the entries on either side of it still hold parsed values.
        assertEquals(4, response.results!![1].error!!.code)
        val resource = (response["resources"]!!.value as List<*>).single() as ResourceData
        assertEquals(401L, resource.id)
        assertEquals(listOf("Trips", "Fuel", "Zone visits", "Group trips"), resource.reportTemplates.map { it.name })
        assertEquals(401L, resource.reportTemplates[0].resourceId)
        assertEquals(listOf("Speeding"), resource.notifications.map { it.name }.take(1))
        // Looking up a key that no add used gives null; it does not throw.
        assertNull(response["absent"])
    }

    @Test
    fun geofenceDetailsAndTheGeofencesHoldingAPointComeInOneBatch() {
        val spec = JsonObject().apply { addProperty("lat", -30.0346); addProperty("lon", -51.2177) }
        val request = BatchRequest()
            .add("resource/get_zone_data", JsonObject().apply { addProperty("itemId", 401); add("col", JsonArray().apply { add(1) }) },
                ZoneDataCallback(Gson()))
            .add("resource/get_zones_by_point", mapOf("spec" to spec), ZonesByPointCallback(Gson()))

        val results = BatchApiImpl(http).execute(url, request, signIn()).value!!.results!!

        val depot = (results[0].value as List<*>).single() as GeoFenceDetailsData
        assertEquals("Depot" to 20, depot.name to depot.maxVisibleZoom)
        assertEquals(400.0, depot.points.single().radius, 0.0)
        assertEquals(listOf(1L), (results[1].value as Map<*, *>)["401"])
    }

    @Test
    fun aBatchWithoutASessionFailsAsAWhole() {
        val result = BatchApiImpl(http).execute(url, BatchRequest().add("user/get_keys", JsonObject(), ErrorAwareJsonParser(Gson())), "nope")
        assertEquals(1, result.error!!.code)
    }
}
