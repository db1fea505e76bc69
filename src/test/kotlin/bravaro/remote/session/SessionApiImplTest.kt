/*
 * Runs SessionApiImpl against a test server. It covers sign-in by token and by auth hash,
 * conversion of the session into session data, token listing, event loading and logout. It also
 * checks how BravaroResultMapper turns a failed sign-in into an ApiException2. Every call takes
 * the server url and, after sign-in, the sessionId of the returned session.
 */
package bravaro.remote.session

import app.api.ApiException2
import app.remote.BravaroResultMapper
import app.remote.RemoteHttpClient
import app.remote.Result
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.BravaroStubServer

class SessionApiImplTest {
    private val server = BravaroStubServer()
    private val url = server.start()
    private val api = SessionApiImpl(RemoteHttpClient(OkHttpClient(), OkHttpClient()))
    private val token = "5dce19710a5e26ab8b7b8986cb3c49e58c3ce6a1b5e2f8e6c3d4b2a1f0e9d8c7b6a5f4e3"

    /**
     * Subclasses BravaroResultMapper only so the test can call unwrapResult on a plain Result.
     */
    private object Mapper : BravaroResultMapper() {
        fun <T> unwrap(result: Result<T>): T = unwrapResult(result)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun signInByTokenListsTokensAndLogsOut() {
        val session = api.loginToken(url, "{\"token\":\"$token\"}").value!!
        val data = session.toSessionData()
        assertEquals(101L, data.user.id)
        assertEquals(listOf(201L, 202L, 203L, 204L), data.user.property.mobileMonitoringUnitIds)
        assertEquals(setOf(301L, 302L), data.user.property.mobileMonitoringGroupIds!!.keys)
        assertTrue("reports" in data.user.services!!.allowedServices)
        // The session data remembers the url it signed in against as its baseUrl.
        assertEquals(url, data.baseUrl)

        assertEquals(token, api.listTokens(url, "{}", session.sessionId).value)
        assertTrue(api.logout(url, session.sessionId).isSuccess)
        // After logout the same session id is refused, so listTokens now gives error code 1 where
        // it gave the token before.
        assertEquals(1, api.listTokens(url, "{}", session.sessionId).error!!.code)
    }

    @Test
    fun signInByAuthHashAndAWrongTokenGivesTheMappedError() {
        val session = api.loginWithAuthHash(url, "{\"authHash\":\"a3f1c2d4e5b60718293a4b5c6d7e8f90\"}").value!!
        assertEquals("demo", session.user.name)
        assertTrue(api.loadAvlEvents(url, session.sessionId).isSuccess)

        val wrong = api.loginToken(url, "{\"token\":\"nope\"}")
        // unwrapResult throws for a failed result. The cast makes the test fail if the thrown
        // exception is anything other than ApiException2, and the mapped code and message are
        // checked next.
        val e = runCatching { Mapper.unwrap(wrong) }.exceptionOrNull() as ApiException2
        assertEquals(8, e.code)
        assertEquals("Invalid user name or password", e.message)
    }
}
