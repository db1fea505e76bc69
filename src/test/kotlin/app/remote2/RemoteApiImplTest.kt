/*
 * Drives RemoteApiImpl against a local stub server over real OkHttp calls. Each test instance
 * starts the server, builds the client and signs in while its fields initialise, so the session id
 * is ready before any test runs, and the server is stopped after each test. One test reads a
 * unit's sensors through a search request. The other subscribes to a unit's changes, edits the
 * unit and polls for the resulting event.
 */
package app.remote2

import app.remote.RemoteHttpClient
import app.bravaro.parse.parseJson
import batch.BatchApiImpl
import batch.BatchRequest
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.BravaroStubServer

class RemoteApiImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val api = RemoteApiImpl(http)
    /**
     * Signs in through the core/use_auth_hash service and takes the session id from the eid field
     * of the JSON reply; a missing body, bad JSON or missing field throws and fails construction.
     */
    private val sid = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @After
    fun stop() = server.stop()

    @Test
    fun sensorsOfASearchCarryTheirUnitId() {
        val params = "{\"spec\":{\"itemsType\":\"avl_unit\",\"propName\":\"sys_id\",\"propValueMask\":\"201\",\"sortType\":\"sys_name\"}," +
            "\"force\":1,\"flags\":4097,\"from\":0,\"to\":0}"
        val sensors = api.getUnitSensors(201, url, params, sid).value!!
        assertEquals(listOf("Ignition", "Fuel level", "Speed"), sensors.map { it.name })
        // Every sensor of the search result must carry the searched unit's id, 201.
        assertTrue(sensors.all { it.unitId == 201L })
    }

    @Test
    fun watchedUnitChangesComeBackAsAvlEvents() {
        val gson = Gson()
        val flags = api.changeDataFlags(BatchRequest(), listOf(201L), emptyList(), listOf(0x1L), null, url, gson)
        BatchApiImpl(http).execute(url, flags, sid).value!!
        // Watching starts only once the batch has run, and the first poll must be empty, so any
        // later event can only come from the edit.
        assertTrue(api.getAvlEvents(url, sid).value!!.getEvents().isEmpty())

        val update = api.queueCustomPropertyUpdate(BatchRequest(), 201L, "reg_number", "IXA-9Z99", gson)
        BatchApiImpl(http).execute(url, update, sid).value!!

        val events = api.getAvlEvents(url, sid).value!!
        assertTrue(events.getServerTime() > 0)
        // Exactly one event is expected: type u for unit 201.
        assertEquals(listOf(201L to "u"), events.getEvents().map { it.itemId to it.type })
    }
}
