/*
 * Builds a CommandManager over a real CommandRepository that talks to a test server. The session
 * id comes from an auth-hash sign-in made when the test class is created. CommandStore and
 * SessionLocal are java.lang.reflect.Proxy fakes that answer by method name. The test reads the
 * command names for each unit, then asks to export a command that not every unit has.
 */
package command

import app.api.ApiException2
import app.command2.CommandManager
import app.command2.CommandStore
import app.commands.CommandApiClient
import app.config.ServerSettings
import app.remote.RemoteHttpClient
import app.session.SessionLocal
import batch.BatchApiImpl
import bravaro.remote.session.SessionApiImpl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.server.BravaroStubServer
import java.lang.reflect.Proxy

class CommandRepositoryTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val http = RemoteHttpClient(OkHttpClient(), OkHttpClient())
    private val sid = SessionApiImpl(http).loginWithAuthHash(url, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!.sessionId

    /**
     * Each call on the proxy returns answer(method name) and ignores the arguments. If the answer
     * does not fit the method's return type, that call fails when it is made.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answer(method.name) } as T

    @After
    fun stop() = server.stop()

    @Test
    fun eachUnitsCommandsComeInTheUnitsOrderAndACommandOneUnitLacksFails() {
        // ServerSettings is passed as the settings object, so its baseUrl must point at this
        // server before the repository is used.
        ServerSettings.baseUrl = url
        val commands = CommandManager(CommandRepository(CommandApiClient(http), ServerSettings, BatchApiImpl(http)),
            fake<CommandStore> { emptyList<Any>() }, fake<SessionLocal> { if (it == "sid") sid else null })

        // The map keeps the units in the order they were asked for, 202 before 201. Each unit's
        // own command list is kept in its own order.
        assertEquals(mapOf(202L to listOf("block_engine", "query_position"), 201L to listOf("block_engine", "unblock_engine", "query_position")),
            commands.getTextsByUnit(longArrayOf(202, 201)))
        // Unit 202's list has no "unblock_engine", so asking it for both units throws
        // ApiException2.
        assertThrows(ApiException2::class.java) { commands.exportData(longArrayOf(201, 202), "unblock_engine", "") }
    }
}
