/*
 * Runs a CommandApiClient against a local stub server, passing the session id from the login at
 * construction to every call. It lists a unit's command templates, sends single commands and
 * builds a batch request for two units, which BatchApiImpl executes.
 */
package app.commands

import batch.BatchApiImpl
import app.remote.RemoteHttpClient
import bravaro.remote.session.SessionApiImpl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.BravaroStubServer

class CommandApiClientTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val client = CommandApiClient(http)
    /**
     * Construction throws a NullPointerException if the login returns no value, so every test
     * needs the stub to accept this hash.
     */
    private val sid = SessionApiImpl(http).loginWithAuthHash(url, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!.sessionId

    @After
    fun stop() = server.stop()

    @Test
    fun unitCommandsAreListedAndSentToOneOrSeveralUnits() {
        val templates = client.fetchHwCommands(url, "{\"deviceTypeId\":0,\"unitId\":202}", sid).value!!
        assertEquals(listOf("block_engine" to "engine_block", "query_position" to "query_pos"), templates.map { it.name to it.type })

        assertTrue(client.execCommand(url, "{\"itemId\":201,\"commandName\":\"block_engine\",\"linkType\":\"\",\"param\":\"\",\"timeout\":60,\"flags\":0}", sid).isSuccess)
        // Unit 203 gets error code 4 here, and it is also the entry that fails in the batch below.
        assertEquals(4, client.sendCommand(url, "{\"itemId\":203,\"commandName\":\"block_engine\"}", sid).error!!.code)

        val batch = BatchApiImpl(http).execute(url, client.execCommandOnUnits(longArrayOf(202, 203), "block_engine", ""), sid).value!!
        assertEquals(listOf(true, false), batch.results!!.map { it.isSuccess })
    }
}
