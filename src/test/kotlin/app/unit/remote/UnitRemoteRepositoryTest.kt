/*
 * Tests UnitRemoteRepository against the stub server, whose address is written into ServerSettings
 * before the repository is built. The session id comes from a form post to the ajax endpoint, read
 * from the eid field of the answer. One test checks that fetchUnitStates follows the unit ids
 * named by the latest fetchCountersForUnits call. The other checks that getMessageStats skips unit
 * 999 and still gives 201 its own camera names.
 */
package app.unit.remote

import app.bravaro.parse.parseJson
import app.config.ServerSettings
import app.remote.RemoteHttpClient
import app.remote2.RemoteApiImpl
import batch.BatchApiImpl
import com.jalberix.bravaro.data.model.item.UnitData
import events.EventsApiImpl
import items.CounterType
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.server.BravaroStubServer

class UnitRemoteRepositoryTest {
    private val server = BravaroStubServer()
    /**
     * ServerSettings is shared state; setting baseUrl here points the repository at this test's
     * server.
     */
    private val url = server.start().also { ServerSettings.baseUrl = it }
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val repository = UnitRemoteRepository(RemoteApiImpl(http), EventsApiImpl(http), BatchApiImpl(http), ServerSettings)
    private val sid = http.postForm("$url/bravaro/ajax.html", RemoteHttpClient.QueryParams().apply {
        addParam("svc", "core/use_auth_hash")
        addParam("params", "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}")
    }).body!!.parseJson()!!.asJsonObject["eid"].asString

    @After
    fun stop() = server.stop()

    @Test
    fun theStateUpdatesFollowTheLastUnitsWhoseCountersWereAsked() {
        val counters = repository.fetchCountersForUnits(listOf(201L, 202L), false, sid)
        assertEquals(listOf(201L, 202L), counters[CounterType.AVL_UNIT]!!.map { (it as UnitData).id })
        assertEquals(setOf(201L, 202L), repository.fetchUnitStates("en", 0, sid).unitStates!!.map { it.id }.toSet())

        repository.fetchCountersForUnits(listOf(203L), false, sid)
        // The second call replaces the watched units rather than adding to them, so only 203
        // remains.
        assertEquals(listOf(203L), repository.fetchUnitStates("en", 0, sid).unitStates!!.map { it.id })
    }

    @Test
    fun aUnitWhoseVideoSettingsFailDoesNotShiftTheNextUnits() {
        // Unit 999 drops out of the map, and 201 still gets its own cameras, Front and Cabin,
        // rather than values shifted from another unit.
        val stats = repository.getMessageStats(longArrayOf(999L, 201L), sid)
        assertEquals(setOf(201L), stats.keys)
        assertEquals(listOf("Front", "Cabin"), stats[201L]!!.map { it.third })
    }
}
