/*
 * Runs against a local stub server. It logs in with an auth hash, then sends one batch request
 * that asks for items by class and renames unit 201. It then reads the event feed and hands it to
 * ItemEventProcessor. The first batch result carries the name from before the rename, while the
 * processed events give the session the new name.
 */
package app.unit.remote

import app.bravaro.parse.ItemsByClassParser
import app.bravaro.parse.parseJson
import app.remote.ErrorAwareJsonParser
import app.remote.RemoteHttpClient
import batch.BatchApiImpl
import batch.BatchRequest
import bravaro.remote.session.SessionApiImpl
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.ItemEvent
import items.CounterType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.BravaroStubServer

class ItemEventProcessorTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())

    @After
    fun stop() = server.stop()

    @Test
    fun aRenamedMonitoredUnitComesBackAsAnUpdateOfTheUserSession() {
        val sid = SessionApiImpl(http).loginWithAuthHash(url, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!.sessionId
        // The data array lists ids 201 and 301. The parsed result comes back keyed by CounterType,
        // with unit 201 under AVL_UNIT and 301 under AVL_UNIT_GROUP.
        val spec = JsonObject().apply {
            addProperty("type", "col"); add("data", JsonArray().apply { add(201); add(301) })
            addProperty("max_items", -1); addProperty("mode", 1); addProperty("flags", 0x411)
        }
        val rename = JsonObject().apply { addProperty("itemId", 201); addProperty("name", "Truck 01 (north)") }
        val request = BatchRequest()
            .add("core/update_data_flags", JsonObject().apply { add("spec", JsonArray().apply { add(spec) }) }, ItemsByClassParser(Gson(), url))
            .add("item/update_name", rename, ErrorAwareJsonParser(Gson()))
        // The batch result is loosely typed; results[0] is the ItemsByClassParser output, cast to
        // the map that parser builds.
        @Suppress("UNCHECKED_CAST")
        val items = BatchApiImpl(http).execute(url, request, sid).value!!.results!![0].value as Map<CounterType, List<Item>>
        assertEquals(listOf("Truck 01"), items[CounterType.AVL_UNIT]!!.map { it.name })
        assertEquals(listOf(301L), items[CounterType.AVL_UNIT_GROUP]!!.map { it.id })

        val answer = http.getByQuery("$url/avl_evts", RemoteHttpClient.QueryParams().apply { addParam("sid", sid) }).body!!.parseJson()!!
        val events: List<ItemEvent> = Gson().fromJson(answer.asJsonObject["events"], object : TypeToken<List<ItemEvent>>() {}.type)
        // The processor is told that unit 201 is monitored as an AVL_UNIT, so its rename event
        // turns into a unit update in the returned session.
        val session = ItemEventProcessor(mapOf(CounterType.AVL_UNIT to setOf(201L)), 101, Gson()).processEvents(events, url)

        assertEquals(listOf(201L to "Truck 01 (north)"), session.units.map { it.id to it.name })
    }
}
